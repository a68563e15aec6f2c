// Stand-in for Paper's Bukkit: the static face of the one running stand-in server, and its state.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static final List<World> worlds = new ArrayList<>();
    private static final List<Player> players = new ArrayList<>();
    private static final List<ShapedRecipe> recipes = new ArrayList<>();
    private static final Map<String, PluginCommand> commands = new HashMap<>();
    private static PluginManager pluginManager;
    private static BukkitScheduler scheduler;
    private static ConsoleCommandSender console;

    private Bukkit() {}

    /** Starts an empty server: no worlds, players, recipes or commands. */
    public static void reset() {
        worlds.clear();
        players.clear();
        recipes.clear();
        commands.clear();
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
        console = new ConsoleCommandSender();
    }

    public static void addWorld(World world) { worlds.add(world); }
    public static void registerCommand(PluginCommand command) { commands.put(command.getName(), command); }
    public static PluginCommand getCommand(String name) { return commands.get(name); }

    public static void setOnline(Player player, boolean online) {
        player.setOnline(online);
        if (online) players.add(player);
        else players.remove(player);
    }

    public static PluginManager getPluginManager() { return pluginManager; }
    public static BukkitScheduler getScheduler() { return scheduler; }
    public static ConsoleCommandSender getConsoleSender() { return console; }
    public static Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players); }

    public static World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public static Player getPlayerExact(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Entity getEntity(UUID id) {
        for (World w : worlds) {
            for (Entity e : w.getEntities()) if (e.getUniqueId().equals(id)) return e;
        }
        return null;
    }

    /** Sends the message to every online player and the console; returns how many players got it. */
    public static int broadcast(Component message) {
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    /** Runs a command line without its slash, as the sender typed it; false for an unknown command. */
    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public static boolean addRecipe(ShapedRecipe recipe) { return recipes.add(recipe); }

    /** The result of the first recipe that the 3x3 grid (row by row) matches, or AIR. */
    public static ItemStack craftItem(ItemStack[] matrix, World world, Player player) {
        for (ShapedRecipe r : recipes) {
            if (r.matches(matrix)) return r.getResult();
        }
        return new ItemStack(Material.AIR);
    }
}
