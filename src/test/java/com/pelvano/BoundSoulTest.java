/*
 * Checks that a soul crystal stays with its owner: dropping, placing and pickup by another player
 * or a mob are cancelled, and so are shift-clicks, cursor placement, drags and hotbar swaps that
 * would move it into an open chest. Each case builds the Bukkit event directly, fires it through
 * the plugin manager and reads back whether a listener cancelled it. The paired assertFalse cases
 * show that ordinary items, the owner's own pickup and moves inside the player's own inventory are
 * left alone.
 */
package com.pelvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 19: a soul crystal stays with its owner. */
class BoundSoulTest extends PluginTest {

    /** Fires the event as the server does; true if the plug-in cancelled it. */
    private boolean fire(Event e) {
        Bukkit.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    /**
     * Spawns the stack as an item entity, giving the drop and pickup events a real Item to carry.
     */
    private Item onGround(ItemStack stack) {
        return server.world.dropItemNaturally(server.world.getBlockAt(2, 64, 2).getLocation(), stack);
    }

    @Test
    void aCrystalCannotBeDroppedPlacedOrPickedUpByAnyoneButItsOwner() {
        Player steve = join("Steve"), alex = join("Alex");
        Item crystal = onGround(crystal(steve).clone());
        assertTrue(fire(new PlayerDropItemEvent(steve, crystal)));
        assertEquals("✦ Your soul is bound to you.", last(steve.chat));
        // A diamond is not a crystal, so its drop goes through.
        assertFalse(fire(new PlayerDropItemEvent(steve, onGround(new ItemStack(Material.DIAMOND)))));
        assertTrue(fire(new BlockPlaceEvent(crystal(steve), steve)));
        // Pickup is cancelled for another player and for a zombie, and allowed only for the owner.
        assertTrue(fire(new EntityPickupItemEvent(alex, crystal)));
        assertTrue(fire(new EntityPickupItemEvent(zombie(2.5, 2.5), crystal)));
        assertFalse(fire(new EntityPickupItemEvent(steve, crystal)));
    }

    @Test
    void aCrystalCannotBeMovedIntoAnOpenContainer() {
        Player steve = join("Steve");
        // The chest view has 27 top slots and the crafting view 5, which sets where the player's
        // inventory starts in raw slot numbers.
        InventoryView chest = new InventoryView(new Inventory(InventoryType.CHEST, 27), steve);
        InventoryView own = new InventoryView(new Inventory(InventoryType.CRAFTING, 5), steve);
        // raw slot 27 of the chest view, and 5 of the player's own view, is the crystal's slot 0
        assertTrue(fire(new InventoryClickEvent(chest, 27, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1)));
        // In the player's own view a shift-click has no container to move into, so it is not
        // cancelled.
        assertFalse(fire(new InventoryClickEvent(own, 5, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1)));
        chest.setCursor(crystal(steve));
        // Raw slot 3 lies in the chest, while raw slot 30 is player inventory slot 3 (27 + 3), so
        // only the first placement is cancelled.
        assertTrue(fire(new InventoryClickEvent(chest, 3, ClickType.LEFT, InventoryAction.PLACE_ALL, -1)));
        assertFalse(fire(new InventoryClickEvent(chest, 30, ClickType.LEFT, InventoryAction.PLACE_ALL, -1)));
        // A drag is cancelled when any touched slot is in the chest (2), and allowed when all are
        // in the player's part (30, 31).
        assertTrue(fire(new InventoryDragEvent(chest, crystal(steve), Set.of(30, 2))));
        assertFalse(fire(new InventoryDragEvent(chest, crystal(steve), Set.of(30, 31))));
        chest.setCursor(null);
        // Hotbar button 0 names the crystal's slot, so swapping it into chest slot 3 is cancelled;
        // button 1 holds no crystal and is allowed.
        assertTrue(fire(new InventoryClickEvent(chest, 3, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 0)));
        assertFalse(fire(new InventoryClickEvent(chest, 3, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 1)));
    }
}
