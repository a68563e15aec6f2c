// Stand-in for Paper's ShapedRecipe: rows of ingredient letters, each letter a RecipeChoice.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();
    private String[] rows = {};

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }

    /**
     * Bukkit throws unless there are one to three rows, of equal length up to three; this stub
     * checks nothing.
     */
    public ShapedRecipe shape(String... rows) {
        this.rows = rows.clone();
        return this;
    }

    /**
     * Unlike Bukkit, a letter that does not appear in the shape is not rejected here.
     */
    public ShapedRecipe setIngredient(char letter, RecipeChoice choice) {
        ingredients.put(letter, choice);
        return this;
    }

    public ShapedRecipe setIngredient(char letter, Material material) {
        return setIngredient(letter, new RecipeChoice.MaterialChoice(material));
    }

    /** True when the shape, placed anywhere in the 3x3 grid, fits and every other slot is empty. */
    public boolean matches(ItemStack[] grid) {
        for (int oy = 0; oy + rows.length <= 3; oy++) {
            for (int ox = 0; ox + rows[0].length() <= 3; ox++) {
                if (matchesAt(grid, ox, oy)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(ItemStack[] grid, int ox, int oy) {
        for (int i = 0; i < 9; i++) {
            int r = i / 3 - oy, c = i % 3 - ox;
            RecipeChoice want = r >= 0 && r < rows.length && c >= 0 && c < rows[r].length()
                    ? ingredients.get(rows[r].charAt(c)) : null;
            ItemStack have = grid[i] == null || grid[i].getType().isAir() ? null : grid[i];
            if (want == null ? have != null : have == null || !want.test(have)) return false;
        }
        return true;
    }
}
