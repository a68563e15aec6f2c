/*
 * Connects Bukkit events to the soul and altar managers and holds no state of its own. Joins and
 * respawns are passed on after a short delay, and each quit triggers a save. Main-hand clicks are
 * turned into power switching, altar rituals, rerolls, fragment feeding or casting. Deaths crack
 * souls, pay fragments and roll boss drops, and hits from normal souls apply Venom or Frost
 * effects. Ghosting players ignore damage and knockback, and soul items are kept out of world
 * drops, other players' pickups, block placement and open containers.
 */
package com.pelvano.listener;

import com.pelvano.SoulboundPlugin;
import com.pelvano.altar.AltarManager;
import com.pelvano.soul.SoulData;
import com.pelvano.soul.SoulManager;

import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class SoulListener implements Listener {

    private final SoulboundPlugin plugin;
    private final SoulManager manager;
    private final AltarManager altars;

    public SoulListener(SoulboundPlugin plugin, SoulManager manager, AltarManager altars) {
        this.plugin = plugin;
        this.manager = manager;
        this.altars = altars;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // The 5-tick delay lets the join finish before the manager sets the player up; the
        // isOnline check covers a player who leaves within that delay.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (e.getPlayer().isOnline()) manager.onJoin(e.getPlayer());
        }, 5L);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        // Delayed the same way, so the manager acts on the player after the respawn completes
        // rather than inside the event.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (e.getPlayer().isOnline()) manager.onRespawn(e.getPlayer());
        }, 5L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // A save runs through the manager on every quit.
        manager.save();
    }

    // Handles power switching, altar rituals, rerolls, fragment feeding and sneak + right-click casting.
    // Only the main-hand event is handled.
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Bukkit fires this event once for each hand, so without this check a single right-click
        // could cast or feed twice.
        if (e.getHand() != EquipmentSlot.HAND) return;

        Action action = e.getAction();
        Player p = e.getPlayer();
        PlayerInventory inv = p.getInventory();
        ItemStack main = inv.getItemInMainHand();
        ItemStack off = inv.getItemInOffHand();
        SoulData d = manager.getData(p);

        // The checks below run in a fixed order and the first match returns: switch, altar ritual,
        // reroll, fragment feed, cast.
        if (action == Action.LEFT_CLICK_AIR && p.isSneaking() && manager.isOwnSoul(main, p)) {
            manager.cycleSlot(p);
            return;
        }

        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        // The ritual needs an Empty Soul in the main hand on an altar block. The event is
        // cancelled so the block's own interaction does not also run, and because this check comes
        // before the reroll check, the ritual wins at an altar.
        if (action == Action.RIGHT_CLICK_BLOCK
                && e.getClickedBlock() != null
                && altars.isAltar(e.getClickedBlock().getLocation())
                && manager.isEmptySoul(main)) {
            e.setCancelled(true);
            altars.performRitual(p, e.getClickedBlock().getLocation());
            return;
        }

        // A lost soul may reroll with a soul in one hand and an Empty Soul in the other, in either
        // arrangement; when rerolling anywhere is off, the player is only pointed to an altar.
        if (d != null && d.isLost()
                && ((manager.isAnySoul(main) && manager.isEmptySoul(off))
                || (manager.isEmptySoul(main) && manager.isAnySoul(off)))) {
            e.setCancelled(true);
            if (altars.canRerollAnywhere()) {
                manager.attemptReroll(p);
            } else {
                manager.send(p, "The Empty Soul trembles... it must be offered at a Soul Altar.", NamedTextColor.DARK_GRAY);
            }
            return;
        }

        // Feeding needs only a fragment in the main hand, with no sneaking and no check on soul
        // data.
        if (manager.isFragment(main)) {
            e.setCancelled(true);
            manager.feedFragment(p);
            return;
        }

        // Casting requires soul data, the player's own soul in the main hand and sneaking;
        // anything else leaves the event untouched.
        if (d != null && manager.isOwnSoul(main, p) && p.isSneaking()) {
            e.setCancelled(true);
            manager.activateAbility(p);
        }
    }

    // Deaths crack the soul; killing another player who still had a normal soul earns the killer one fragment.
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player victim = e.getEntity();

        // Soul items are taken out of the death drops before the data check, so they never fall
        // into the world even for a player without soul data.
        e.getDrops().removeIf(manager::isAnySoul);

        SoulData d = manager.getData(victim);
        if (d == null) return;
        // The state is read before handleDeath because handling the death may change it; the
        // fragment reward depends on the soul as it was at the moment of death.
        boolean hadNormalSoul = !d.isLost();

        manager.handleDeath(victim);

        Player killer = victim.getKiller();
        // Killing yourself never pays a fragment.
        if (hadNormalSoul && killer != null && !killer.getUniqueId().equals(victim.getUniqueId())) {
            manager.giveFragments(killer, 1);
            manager.send(killer, "You tear a Soul Fragment from " + victim.getName() + "'s soul.", NamedTextColor.LIGHT_PURPLE);
            manager.send(victim, "A fragment of your soul was torn away...", NamedTextColor.DARK_GRAY);
        }
    }

    @EventHandler
    public void onBossDeath(EntityDeathEvent e) {
        // Other entities get -1 and are never rolled. A configured chance of 1.0 or more always
        // drops a fragment, since nextDouble() is below 1, and 0 never does.
        double chance = switch (e.getEntityType()) {
            case WITHER -> plugin.getConfig().getDouble("fragment-chances.wither", 1.0);
            case ENDER_DRAGON -> plugin.getConfig().getDouble("fragment-chances.ender-dragon", 1.0);
            case WARDEN -> plugin.getConfig().getDouble("fragment-chances.warden", 0.5);
            case ELDER_GUARDIAN -> plugin.getConfig().getDouble("fragment-chances.elder-guardian", 0.35);
            default -> -1;
        };
        if (chance > 0 && ThreadLocalRandom.current().nextDouble() < chance) {
            e.getDrops().add(manager.buildFragment());
        }
    }

    // Venom / Frost hit effects (normal souls only).
    @EventHandler(ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent e) {
        Player attacker = null;
        // A projectile counts when a player shot it, so arrows carry the effects as well.
        if (e.getDamager() instanceof Player pl) {
            attacker = pl;
        } else if (e.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player shooter) {
            attacker = shooter;
        }
        if (attacker == null || !(e.getEntity() instanceof LivingEntity target)) return;

        SoulData d = manager.getData(attacker);
        if (d == null || d.isLost()) return;

        switch (d.getType()) {
            // Seconds are multiplied by 20 to get game ticks.
            case VENOM -> target.addPotionEffect(new PotionEffect(PotionEffectType.POISON,
                    plugin.getConfig().getInt("venom.duration-seconds", 3) * 20,
                    plugin.getConfig().getInt("venom.amplifier", 0)));
            case FROST -> {
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS,
                        plugin.getConfig().getInt("frost.slowness-seconds", 3) * 20,
                        plugin.getConfig().getInt("frost.slowness-amplifier", 1)));
                // Each hit adds 80 freeze ticks, capped at 200: from 150 the next hit gives 200,
                // not 230.
                target.setFreezeTicks(Math.min(200, target.getFreezeTicks() + 80));
            }
            default -> { }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        // While ghosting, every kind of damage to the player is cancelled; events already
        // cancelled elsewhere are skipped by ignoreCancelled.
        if (e.getEntity() instanceof Player p && manager.isGhosting(p.getUniqueId())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onVelocity(PlayerVelocityEvent e) {
        if (manager.isGhosting(e.getPlayer().getUniqueId())) {
            // Cancelling the velocity change keeps knockback from moving a ghosting player.
            e.setCancelled(true);
        }
    }

    // Soul items never leave the owner.
    @EventHandler
    public void onDropItem(PlayerDropItemEvent e) {
        if (manager.isAnySoul(e.getItemDrop().getItemStack())) {
            // Cancelling the drop leaves the item in the player's inventory.
            e.setCancelled(true);
            manager.send(e.getPlayer(), "Your soul is bound to you.", NamedTextColor.DARK_GRAY);
        }
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) {
        if (!manager.isAnySoul(e.getItem().getItemStack())) return;
        // Only the owning player may pick up a soul item; mobs and other players are blocked.
        if (!(e.getEntity() instanceof Player p) || !manager.isOwnSoul(e.getItem().getItemStack(), p)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        // Soul items can never be placed as blocks.
        if (manager.isAnySoul(e.getItemInHand())) {
            e.setCancelled(true);
        }
    }

    // Souls can't be moved into an open container's inventory (shift-click, cursor placement or hotbar key).
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;

        Inventory top = e.getView().getTopInventory();
        Inventory clicked = e.getClickedInventory();
        if (clicked == null) return;
        boolean clickedTop = clicked.equals(top);

        // A shift-click on a soul is blocked unless the top view is the player's own crafting
        // grid, where shift-clicking stays within the player's inventory.
        if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && manager.isAnySoul(e.getCurrentItem())
                && top.getType() != InventoryType.CRAFTING) {
            denySouls(e, p);
            return;
        }
        // Placing a soul held on the cursor into any slot of the top inventory is blocked.
        if (clickedTop && manager.isAnySoul(e.getCursor())) { denySouls(e, p); return; }
        // A number key swaps the hotbar item into the clicked top slot, so a soul on that hotbar
        // slot is blocked.
        if (clickedTop && e.getClick() == ClickType.NUMBER_KEY
                && manager.isAnySoul(p.getInventory().getItem(e.getHotbarButton()))) {
            denySouls(e, p);
        }
    }

    private void denySouls(InventoryClickEvent e, Player p) {
        e.setCancelled(true);
        manager.send(p, "Your soul is bound to you.", NamedTextColor.DARK_GRAY);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!manager.isAnySoul(e.getOldCursor())) return;
        int topSize = e.getView().getTopInventory().getSize();
        // Raw slots below the top inventory's size belong to the top inventory; a single such slot
        // cancels the whole drag.
        for (int rawSlot : e.getRawSlots()) {
            if (rawSlot < topSize) {
                e.setCancelled(true);
                manager.send(p, "Your soul is bound to you.", NamedTextColor.DARK_GRAY);
                return;
            }
        }
    }
}
