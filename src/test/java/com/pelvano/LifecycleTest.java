/*
 * Follows the plug-in through its life: enable writes config.yml, logs its banner, registers both
 * commands and schedules its repeating tasks; a first join binds a random non-Sovereign soul with
 * a crystal; /soul info renders a soul; disable saves data.yml and altars.yml and removes summoned
 * wolves. Other tests quit, restart and join again to check that type and integrity come back from
 * disk and that max health and the crystal are applied again.
 */
package com.pelvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvano.soul.SoulType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3 and 20: enable and disable, first join, /soul info, persistence. */
class LifecycleTest extends PluginTest {

    @Test
    void enabledPluginBindsAJoiningPlayerASoulCrystalThatSoulInfoNames() {
        // Enabling writes the default config into the plug-in's folder.
        assertTrue(new File(plugins, "Soulbound/config.yml").isFile());
        Player steve = join("Steve");
        SoulType type = data(steve).getType();
        assertTrue(type != SoulType.SOVEREIGN);
        assertEquals(Material.ECHO_SHARD, crystal(steve).getType());
        // The crystal's custom model data is expected to match its soul type's.
        assertEquals(type.modelData(), crystal(steve).getItemMeta().getCustomModelData());
        steve.chat.clear();
        steve.performCommand("soul info");
        assertTrue(steve.chat.contains("Soul: " + type.displayName()), steve.chat.toString());
    }

    @Test
    void enableRegistersAndStartsEverythingAndDisableSavesAndDespawns() throws Exception {
        // The handler is attached only around restart() and removed in finally, so it catches the
        // enable banner without collecting later log lines.
        List<String> log = new ArrayList<>();
        Handler h = new Handler() {
            @Override public void publish(LogRecord r) { log.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger.getLogger("Soulbound").addHandler(h);
        try {
            restart();
        } finally {
            Logger.getLogger("Soulbound").removeHandler(h);
        }
        assertTrue(log.contains("Soulbound v1.0.0 enabled. May your souls stay whole."), log.toString());
        // the passive timer, the altar ambience and the HUD
        assertEquals(3, Bukkit.getScheduler().getPendingTasks().size());
        assertTrue(Bukkit.getCommand("soul") != null && Bukkit.getCommand("souladmin") != null);

        Player steve = join("Steve", "spirit");
        // The spirit ability summons two wolves, which disable must remove.
        steve.performCommand("soul ability");
        assertEquals(2, server.world.getEntities().stream().filter(e -> e instanceof Wolf).count());
        // data.yml is deleted first, so finding it after disable proves that disable wrote it.
        Files.delete(new File(plugins, "Soulbound/data.yml").toPath());
        server.disable();
        assertEquals(0, server.world.getEntities().stream().filter(e -> e instanceof Wolf).count());
        assertTrue(new File(plugins, "Soulbound/data.yml").isFile());
        assertTrue(new File(plugins, "Soulbound/altars.yml").isFile());
    }

    @Test
    void firstJoinWelcomesAndAReturningPlayerKeepsTheSoulWithHealthAndCrystalReapplied() {
        // server.join with no ticks leaves the player without a soul, so /soul reports none.
        Player first = server.join("Steve");
        first.performCommand("soul");
        assertEquals("You have no soul... yet.", last(first.chat));
        // Five ticks later the soul is bound and its title shown.
        server.tick(5);
        SoulType type = data(first).getType();
        assertTrue(first.chat.contains("title: " + type.displayName() + " / has bound itself to you"));
        console("souladmin setintegrity Steve 4");
        server.quit(first);

        Player again = join("Steve");
        assertEquals(type, data(again).getType());
        // A returning player keeps the saved soul and gets no title.
        assertFalse(again.chat.stream().anyMatch(l -> l.startsWith("title:")));
        assertEquals(Material.ECHO_SHARD, crystal(again).getType());
        double bonus = type == SoulType.IRONCLAD ? 4 : 0;
        // Integrity 4 is four lost stages, so 20 - 4 = 16, plus 4 more for an Ironclad soul.
        assertEquals(16 + bonus, again.getAttribute(Attribute.MAX_HEALTH).getValue());
    }

    @Test
    void soulInfoShowsPenaltyLostSoulAndSovereignViewsAndRefusesTheConsole() {
        Player steve = join("Steve", "storm");
        console("souladmin setintegrity Steve 5");
        steve.performCommand("soul whatever");
        // Integrity 5 fills five of eight bars; three lost stages of one HP each are 3 HP, shown
        // as -1.5 hearts.
        assertTrue(steve.chat.contains("Integrity: ▰▰▰▰▰▱▱▱ 5/8  (-1.5 hearts)"), steve.chat.toString());
        assertTrue(steve.chat.contains("Trigger: Sneak + Right-Click your soul crystal (or /soul ability)."));

        console("souladmin setintegrity Steve 0");
        steve.performCommand("soul");
        // A Lost soul is shown with the type it once was.
        assertTrue(steve.chat.contains("Soul: Lost Soul (once the Storm Soul)"));

        console("souladmin give Steve sovereign");
        steve.performCommand("soul next");
        steve.chat.clear();
        steve.performCommand("soul info");
        assertTrue(steve.chat.containsAll(List.of("Soul: Sovereign Soul  (MYTHIC)", " 2. Dominion")));

        console("soul info");
        // /soul info needs a player, so the console is refused.
        assertEquals("Only players have souls.", last(Bukkit.getConsoleSender().chat));
    }

    @Test
    void soulsSurviveARestart() {
        Player steve = join("Steve", "gale");
        console("souladmin setintegrity Steve 3");
        server.quit(steve);
        restart();
        Player again = server.join("Steve");
        assertEquals(SoulType.GALE, data(again).getType());
        assertEquals(3, data(again).getIntegrity());
        // Straight after the join no crystal is held; it is given five ticks later.
        assertNull(crystal(again));
        server.tick(5);
        assertEquals(Material.ECHO_SHARD, crystal(again).getType());
    }
}
