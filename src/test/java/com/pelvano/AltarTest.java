/*
 * Exercises Soul Altars end to end through commands and main-hand clicks: building, listing,
 * refusing a duplicate, removing and re-adding an altar, keeping one whose world is not loaded,
 * and the reroll ritual of a Lost Soul. Each test starts from a freshly enabled plug-in, and
 * restart() disables and re-enables it, so altars.yml must be written and read back for an altar
 * to persist. The ritual tests fix the random outcome by setting reroll-chance and
 * sovereign-chance in the live config before clicking.
 */
package com.pelvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvano.soul.SoulType;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: rerolling a Lost Soul, and Soul Altars. */
class AltarTest extends PluginTest {

    /**
     * An operator standing at 0,64,0 with pitch 90, facing straight down, so the block-targeting
     * altar commands aim at the ground below; build then raises the lodestone one block up, at
     * 0,64,0.
     */
    private Player admin() {
        Player steve = join("Steve", "storm");
        steve.setOp(true);
        steve.teleport(new Location(server.world, 0.5, 64, 0.5, 0, 90)); // looking down
        return steve;
    }

    /** A Lost Soul holding an Empty Soul in its main hand and its crystal in the other. */
    private Player lostWithEmptySoul(String name) {
        Player p = join(name, "storm");
        // Integrity 0 makes the soul Lost; the next line moves what the join left in the main hand
        // to the off hand so the Empty Soul does not overwrite it.
        console("souladmin setintegrity " + name + " 0");
        p.getInventory().setItemInOffHand(p.getInventory().getItemInMainHand());
        p.getInventory().setItemInMainHand(souls.buildEmptySoul());
        return p;
    }

    @Test
    void altarsAreBuiltListedKeptOverARestartAndRemoved() {
        Player steve = admin();
        steve.performCommand("souladmin altar build");
        assertEquals(Material.LODESTONE, server.world.getBlockAt(0, 64, 0).getType());
        // restart() runs load() again, so the list below can only show the altar if save() put it
        // into altars.yml.
        restart();
        steve.performCommand("souladmin altar list");
        assertEquals(" - world 0 64 0", last(steve.chat));
        // The lodestone now fills the targeted block, so its key is already in the set and add is
        // refused.
        steve.performCommand("souladmin altar add");
        assertEquals("That block is already a Soul Altar.", last(steve.chat));
        steve.performCommand("souladmin altar remove");
        assertEquals("✦ Soul Altar removed.", last(steve.chat));
        // The first remove took the key out, so a second remove finds nothing.
        steve.performCommand("souladmin altar remove");
        assertEquals("You are not looking at a Soul Altar.", last(steve.chat));
        steve.performCommand("souladmin altar list");
        assertEquals("No Soul Altars registered.", last(steve.chat));
        steve.performCommand("souladmin altar add");
        assertEquals("✦ Registered a Soul Altar at 0 64 0.", last(steve.chat));
        // Pitch -90 faces straight up, where build finds no ground to aim at and answers with a
        // hint instead of placing a block.
        steve.teleport(new Location(server.world, 0.5, 64, 0.5, 0, -90));
        steve.performCommand("souladmin altar build");
        assertEquals("Look at the ground where the altar should rise.", last(steve.chat));
    }

    @Test
    void anAltarInAWorldNotLoadedIsListedWithoutItAndKept() throws Exception {
        File file = new File(plugins, "Soulbound/altars.yml");
        // The plug-in is disabled before the file is written, so its own save on disable cannot
        // overwrite it; enable then loads the hand-written entry.
        server.disable();
        Files.writeString(file.toPath(), "altars:\n- nether,1,2,3\n");
        server.enable();
        console("souladmin altar list");
        // No world named nether is loaded, so getAltars builds that Location with a null world and
        // the list prints ? for the world while keeping the coordinates.
        assertEquals(" - ? 1 2 3", last(Bukkit.getConsoleSender().chat));
        restart();
        // The set holds the raw key string, so save writes it back with its world name even though
        // the world never loaded.
        assertTrue(Files.readString(file.toPath()).contains("nether,1,2,3"));
    }

    @Test
    void theRitualAtAnAltarRerollsALostSoulAtRerollChance() {
        Block altar = server.world.getBlockAt(4, 63, 4);
        admin().performCommand("souladmin altar add"); // the block under Steve, not the one clicked
        plugin.getAltarManager().addAltar(altar);
        // A chance of 0 forces the reroll to fail: the Empty Soul is still spent, but the soul
        // stays Lost.
        plugin.getConfig().set("reroll-chance", 0.0);
        Player alex = lostWithEmptySoul("Alex");
        assertTrue(click(alex, Action.RIGHT_CLICK_BLOCK, altar));
        assertTrue(data(alex).isLost());
        assertEquals("✦ The Empty Soul shatters into dust...", last(alex.chat));
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());

        // Both chances at 1 force a successful reroll into the Sovereign soul, making the checks
        // below deterministic.
        plugin.getConfig().set("reroll-chance", 1.0);
        plugin.getConfig().set("sovereign-chance", 1.0);
        alex.getInventory().setItemInMainHand(souls.buildEmptySoul());
        click(alex, Action.RIGHT_CLICK_BLOCK, altar);
        assertFalse(data(alex).isLost());
        assertEquals(SoulType.SOVEREIGN, data(alex).getType());
        // The reborn soul is expected at full integrity 8, with its echo shard crystal back.
        assertEquals(8, data(alex).getIntegrity());
        assertEquals(Material.ECHO_SHARD, crystal(alex).getType());
        assertEquals("✦ Alex has been reborn with the Sovereign Soul!", last(Bukkit.getConsoleSender().chat));
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());
    }

    @Test
    void awayFromAnAltarALostSoulIsSentToOneOrRerollsWhereNoneExists() {
        // No altar is registered yet, so canRerollAnywhere() is true and an air click is enough;
        // chance 1 makes the reroll succeed into a type other than the old Storm soul.
        plugin.getConfig().set("reroll-chance", 1.0);
        Player alex = lostWithEmptySoul("Alex");
        assertTrue(click(alex, Action.RIGHT_CLICK_AIR, null));
        assertFalse(data(alex).isLost());
        assertTrue(data(alex).getType() != SoulType.STORM);

        Player bob = lostWithEmptySoul("Bob");
        // Once any altar exists, a click on another block is refused with a hint, the soul stays
        // Lost and the single Empty Soul is kept.
        plugin.getAltarManager().addAltar(server.world.getBlockAt(9, 63, 9));
        assertTrue(click(bob, Action.RIGHT_CLICK_BLOCK, server.world.getBlockAt(2, 63, 2)));
        assertEquals("✦ The Empty Soul trembles... it must be offered at a Soul Altar.", last(bob.chat));
        assertTrue(data(bob).isLost());
        assertEquals(1, bob.getInventory().getItemInMainHand().getAmount());
    }
}
