// Stand-in for Paper's Inventory: slots holding the very stacks put in them.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final InventoryType type;
    private final ItemStack[] slots;
    /** addItem fills slots 0 to storage - 1 only. */
    private final int storage;

    public Inventory(InventoryType type, int size) {
        this(type, size, size);
    }

    protected Inventory(InventoryType type, int size, int storage) {
        this.type = type;
        this.slots = new ItemStack[size];
        this.storage = storage;
    }

    public InventoryType getType() { return type; }
    public int getSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    private boolean isEmpty(int slot) { return slots[slot] == null || slots[slot].getType().isAir(); }

    /** Tops up similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int s = 0; s < storage && rest.getAmount() > 0; s++) {
                if (!isEmpty(s) && slots[s].isSimilar(rest)) {
                    int move = Math.min(rest.getAmount(), slots[s].getMaxStackSize() - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + move);
                    rest.setAmount(rest.getAmount() - move);
                }
            }
            for (int s = 0; s < storage && rest.getAmount() > 0; s++) {
                if (isEmpty(s)) {
                    // The whole remainder goes into one slot, even above 64, where Paper caps each
                    // slot at the max stack size.
                    slots[s] = rest;
                    rest = new ItemStack(Material.AIR, 0);
                }
            }
            if (rest.getAmount() > 0) left.put(i, rest);
        }
        return left;
    }
}
