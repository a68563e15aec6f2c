/*
 * Drives the /soul and /souladmin commands from the console and from a player, checking the
 * replies each sender gets, the soul data and items that result, and tab completion for both
 * commands. Replies are read from the sender's chat list, where last() takes the newest line.
 */
package com.pelvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvano.soul.SoulType;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 4, 13 and 14: /soul help, the admin soul commands and tab completion. */
class CommandTest extends PluginTest {

    private List<String> consoleChat() {
        return Bukkit.getConsoleSender().chat;
    }

    @Test
    void soulHelpExplainsThePowers() {
        Player steve = join("Steve");
        // Clearing the chat first lets the help's header be checked at index 0 and its length
        // counted.
        steve.chat.clear();
        steve.performCommand("soul help");
        assertEquals("✦ How to use your power ✦", steve.chat.get(0));
        assertEquals(7, steve.chat.size());
    }

    @Test
    void adminCommandsChangeSoulsAndGiveItems() {
        Player steve = join("Steve");
        console("souladmin give Steve void");
        assertEquals(SoulType.VOID, data(steve).getType());
        assertEquals("✦ Steve now bears the Void Soul", last(consoleChat()));
        // Integrity 0 makes the soul Lost, and raising it to 6 does not undo that; only unlost
        // does, and it keeps integrity 6.
        console("souladmin setintegrity Steve 0");
        assertTrue(data(steve).isLost());
        console("souladmin setintegrity Steve 6");
        assertTrue(data(steve).isLost());
        console("souladmin unlost Steve");
        assertFalse(data(steve).isLost());
        assertEquals(6, data(steve).getIntegrity());
        // The 70 fragments are expected in slots 1 and 2, whose amounts must add up to 70.
        console("souladmin fragments Steve 70");
        ItemStack first = steve.getInventory().getItem(1), second = steve.getInventory().getItem(2);
        assertTrue(souls.isFragment(first) && souls.isFragment(second));
        assertEquals(70, first.getAmount() + second.getAmount());
        console("souladmin emptysoul Steve");
        assertTrue(souls.isEmptySoul(steve.getInventory().getItem(3)));
        // reload reads the config from disk again, so the 0.1 set only in memory is replaced by
        // the 0.6 the test expects from the file.
        plugin.getConfig().set("reroll-chance", 0.1);
        console("souladmin reload");
        assertEquals(0.6, plugin.getConfig().getDouble("reroll-chance", 0));
    }

    @Test
    void adminCommandsAnswerUsageAndErrors() {
        // server.join with no ticks leaves the player without a soul, which is why unlost below
        // answers that there is no soul yet.
        Player steve = server.join("Steve");
        console("souladmin");
        assertEquals("/souladmin reload", last(consoleChat()));
        console("souladmin give Steve");
        assertEquals("Usage: /souladmin give <player> <soul|random>", last(consoleChat()));
        console("souladmin give Steve pirate");
        assertTrue(last(consoleChat()).startsWith("Unknown soul 'pirate'. Options: random, spirit, blaze"));
        console("souladmin give Nobody storm");
        assertEquals("Player 'Nobody' is not online.", last(consoleChat()));
        console("souladmin unlost Steve");
        assertEquals("That player has no soul yet.", last(consoleChat()));
        console("souladmin give Steve random");
        // random is expected never to pick Sovereign.
        assertTrue(data(steve).getType() != SoulType.SOVEREIGN);
        console("souladmin setintegrity Steve 9");
        // 9 is out of the 0-8 range and is rejected.
        assertEquals("Integrity must be 0-8.", last(consoleChat()));
        console("souladmin altar build");
        // The console has no block to target, so altar commands are refused there.
        assertEquals("That altar command must be run in-game.", last(consoleChat()));

        // Without op the player is refused; after setOp the same command succeeds.
        steve.performCommand("souladmin give Steve sovereign");
        assertEquals("You do not have permission to use this command.", last(steve.chat));
        steve.setOp(true);
        steve.performCommand("souladmin give Steve sovereign");
        assertEquals(SoulType.SOVEREIGN, data(steve).getType());
    }

    @Test
    void tabCompletionSuggestsSubcommandsPlayersSoulsAndNumbers() {
        Player steve = join("Steve");
        assertEquals(List.of("ability"), Bukkit.getCommand("soul").tabComplete(steve, "soul", new String[] {"a"}));
        assertEquals(List.of(), Bukkit.getCommand("soul").tabComplete(steve, "soul", new String[] {"info", ""}));
        // Matching ignores case: G completes to give.
        assertEquals(List.of("give"), complete("G"));
        assertEquals(List.of("build"), complete("altar", "b"));
        assertEquals(List.of("Steve"), complete("give", "st"));
        assertEquals(List.of(), complete("reload", ""));
        // ra matches two soul names, returned in this order.
        assertEquals(List.of("random", "radiant"), complete("give", "Steve", "ra"));
        // Numeric arguments are completed from their prefix too: 1 gives 1 and 16.
        assertEquals(List.of("8"), complete("setintegrity", "Steve", "8"));
        assertEquals(List.of("1", "16"), complete("fragments", "Steve", "1"));
    }

    private List<String> complete(String... args) {
        return Bukkit.getCommand("souladmin").tabComplete(Bukkit.getConsoleSender(), "souladmin", args);
    }
}
