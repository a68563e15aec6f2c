// Stand-in for Paper's RecipeChoice: what an ingredient slot accepts.
package org.bukkit.inventory;

import org.bukkit.Material;

public interface RecipeChoice {

    boolean test(ItemStack item);

    /** Accepts any stack of the material. */
    record MaterialChoice(Material material) implements RecipeChoice {
        @Override
        public boolean test(ItemStack item) { return item.getType() == material; }
    }

    /** Accepts only stacks similar to the given one, metadata included. */
    class ExactChoice implements RecipeChoice {

        private final ItemStack item;

        public ExactChoice(ItemStack item) {
            this.item = item.clone();
        }

        @Override
        public boolean test(ItemStack other) { return item.isSimilar(other); }
    }
}
