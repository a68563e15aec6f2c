/*
 * Covers what deaths, Soul Fragments and Empty Souls do to a soul: a death cracks integrity and
 * pays an unlost victim's killer a fragment, feeding a fragment mends a stage, eight fragments
 * around a diamond craft an Empty Soul, and bosses drop fragments at configured chances. Loot is
 * read back as the item entities lying in the world, and feeding is a main-hand right-click with
 * the fragment in hotbar slot 1, away from the crystal.
 */
package com.pelvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 8, 9, 10 and 18: death, feeding fragments, crafting an Empty Soul and boss fragments. */
class FragmentTest extends PluginTest {

    /**
     * Collects the stack of every item entity in the world, so anything the death or boss kills
     * dropped is counted.
     */
    private List<ItemStack> dropped() {
        return server.world.getEntities().stream().filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack()).toList();
    }

    private void holdFragment(Player p) {
        p.getInventory().setHeldItemSlot(1);
        p.getInventory().setItemInMainHand(souls.buildFragment());
    }

    @Test
    void deathCracksTheSoulRewardsTheKillerAndRespawnRestoresTheCrystal() {
        Player steve = join("Steve", "storm"), alex = join("Alex", "gale");
        // Only the diamond reaches the ground; the crystal is not dropped with it.
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND));
        steve.damage(100, alex);
        assertEquals(7, data(steve).getIntegrity());
        assertEquals(List.of(new ItemStack(Material.DIAMOND)), dropped());
        // The killer's fragment lands in slot 1, after the crystal in slot 0.
        assertTrue(souls.isFragment(alex.getInventory().getItem(1)));
        assertEquals("✦ You tear a Soul Fragment from Steve's soul.", last(alex.chat));
        server.respawn(steve);
        server.tick(5);
        assertEquals(Material.ECHO_SHARD, crystal(steve).getType());
        // Integrity 7 is one stage lost, so max health is 20 - 1 = 19 at the default one HP per
        // stage.
        assertEquals(19, steve.getAttribute(Attribute.MAX_HEALTH).getValue());
    }

    @Test
    void theLastCrackLosesTheSoulAndOnlyAKillOfAnUnlostSoulByAnotherPaysAFragment() {
        Player steve = join("Steve", "storm"), alex = join("Alex", "gale");
        // From integrity 2 a self-kill cracks the soul to 1 and pays no fragment.
        console("souladmin setintegrity Steve 2");
        steve.damage(100, steve);
        assertEquals("✦ Your soul cracks... (1/8)", last(steve.chat));
        server.respawn(steve);
        // The second death, by another player, reaches 0 and makes the soul Lost, paying that
        // killer one fragment.
        steve.damage(100, alex);
        assertTrue(data(steve).isLost());
        assertTrue(steve.chat.contains("title: LOST SOUL / your soul has gone dark..."));
        server.respawn(steve);
        // Killing a Lost Soul pays nothing, so the killer's slot still holds just the one fragment
        // from before.
        steve.damage(100, alex);
        assertEquals("✦ The void takes a little more of you.", last(steve.chat));
        assertEquals(1, alex.getInventory().getItem(1).getAmount());
        server.tick(5);
        // A Lost soul's crystal comes back as quartz instead of an echo shard.
        assertEquals(Material.QUARTZ, crystal(steve).getType());
    }

    @Test
    void aFedFragmentMendsOneStageAndALostSoulFedToFullIsReawakened() {
        Player steve = join("Steve", "storm");
        // Setting 0 first makes the soul Lost and 7 keeps it Lost, so one fragment brings it to 8
        // and reawakens it.
        console("souladmin setintegrity Steve 0");
        console("souladmin setintegrity Steve 7");
        holdFragment(steve);
        assertTrue(click(steve, Action.RIGHT_CLICK_AIR, null));
        assertFalse(data(steve).isLost());
        assertEquals(8, data(steve).getIntegrity());
        assertEquals(Material.ECHO_SHARD, crystal(steve).getType());
        assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());

        holdFragment(steve);
        click(steve, Action.RIGHT_CLICK_AIR, null);
        assertEquals("✦ Your soul is already whole.", last(steve.chat));
        // A whole soul refuses the fragment and leaves it in the hand.
        assertEquals(1, steve.getInventory().getItemInMainHand().getAmount());

        console("souladmin setintegrity Steve 0");
        console("souladmin setintegrity Steve 3");
        // The hand still holds the refused fragment, so no new one is needed; Lost at 3, it mends
        // to 4 but stays Lost below full, and max health is 20 - 4 = 16.
        click(steve, Action.RIGHT_CLICK_AIR, null);
        assertTrue(data(steve).isLost());
        assertEquals(4, data(steve).getIntegrity());
        assertEquals(16, steve.getAttribute(Attribute.MAX_HEALTH).getValue());
    }

    @Test
    void eightFragmentsAroundADiamondCraftAnEmptySoul() {
        Player steve = join("Steve");
        ItemStack[] grid = new ItemStack[9];
        // Every slot holds the same fragment stack, then the centre is swapped for the diamond.
        Arrays.fill(grid, souls.buildFragment());
        grid[4] = new ItemStack(Material.DIAMOND);
        assertTrue(souls.isEmptySoul(Bukkit.craftItem(grid, server.world, steve)));
        // One wrong ingredient breaks the recipe, and the craft returns air.
        grid[0] = new ItemStack(Material.AMETHYST_SHARD);
        assertEquals(Material.AIR, Bukkit.craftItem(grid, server.world, steve).getType());
    }

    @Test
    void bossesDropAFragmentAtTheirConfiguredChance() {
        Player steve = join("Steve");
        // The warden's chance is 0, the wither keeps its own and a zombie is not a boss, so
        // exactly one item, a fragment, is expected.
        plugin.getConfig().set("fragment-chances.warden", 0.0);
        for (EntityType type : List.of(EntityType.WITHER, EntityType.WARDEN, EntityType.ZOMBIE)) {
            ((LivingEntity) server.world.spawnEntity(new Location(server.world, 5, 64, 5), type)).damage(500, steve);
        }
        assertEquals(1, dropped().size());
        assertTrue(souls.isFragment(dropped().get(0)));
    }
}
