// Stand-in for Paper's ItemMeta: name, lore, model data, glint and persistent data of an item.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * This stub makes ItemMeta a class, whereas Paper's ItemMeta is an interface that the server
 * implements.
 */
public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Boolean glintOverride;
    private PersistentDataContainer data = new PersistentDataContainer();

    public void displayName(Component name) { displayName = name; }
    public void lore(List<Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    /**
     * With no model data set, this throws NullPointerException from unboxing, where Paper throws
     * IllegalStateException.
     */
    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public void setEnchantmentGlintOverride(Boolean glint) { glintOverride = glint; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && Objects.equals(m.customModelData, customModelData)
                && Objects.equals(m.glintOverride, glintOverride) && m.data.equals(data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, customModelData, glintOverride, data); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore(lore);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
