// Stand-in for Paper's PlayerInventory: 36 storage slots (0 to 8 the hotbar), 4 armour slots, slot 40 the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

    private static final int OFF_HAND = 40;
    private int heldSlot;

    public PlayerInventory() {
        super(InventoryType.PLAYER, 41, 36);
    }

    /**
     * No range check here; Paper throws IllegalArgumentException outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) { heldSlot = slot; }
    public ItemStack getItemInMainHand() { return orAir(getItem(heldSlot)); }
    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    public ItemStack getItemInOffHand() { return orAir(getItem(OFF_HAND)); }
    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    private ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR, 0) : item; }
}
