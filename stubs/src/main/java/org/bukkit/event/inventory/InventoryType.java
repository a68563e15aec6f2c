// Stand-in for Paper's InventoryType: CRAFTING is the top of a player's own inventory view.
package org.bukkit.event.inventory;

public enum InventoryType {
    PLAYER, CRAFTING, CHEST
}
