// Stand-in for Paper's InventoryClickEvent: a click on a raw slot of an open view (top slots first).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action,
                               int hotbarButton) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        this.hotbarButton = hotbarButton;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public ClickType getClick() { return click; }
    public InventoryAction getAction() { return action; }
    public int getHotbarButton() { return hotbarButton; }
    public ItemStack getCursor() { return view.getCursor(); }

    private boolean inTop() { return rawSlot < view.getTopInventory().getSize(); }

    /**
     * A raw slot below 0, a click outside the window, gives the top inventory here, where Paper
     * gives null.
     */
    public Inventory getClickedInventory() { return inTop() ? view.getTopInventory() : view.getBottomInventory(); }

    public ItemStack getCurrentItem() {
        return getClickedInventory().getItem(inTop() ? rawSlot : rawSlot - view.getTopInventory().getSize());
    }
}
