/*
 * Handles the operator command. onCommand picks a subcommand from the first argument, checks
 * argument counts and that the named player is online, then calls the soul manager (or handleAltar
 * with the altar manager) and replies to the sender. Every path returns true, so the server never
 * adds its own usage text; errors go out as red messages instead. onTabComplete follows the same
 * argument layout to suggest subcommands, online player names, soul keys and sample numbers.
 */
package com.pelvano.command;

import com.pelvano.SoulboundPlugin;
import com.pelvano.altar.AltarManager;
import com.pelvano.soul.SoulManager;
import com.pelvano.soul.SoulType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Operator commands for granting souls, managing altars, and reloading config.
 * Invoked as {@code /souladmin}.
 */
public class SoulAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Used here only to reload the config.
     */
    private final SoulboundPlugin plugin;
    private final SoulManager manager;
    private final AltarManager altars;

    public SoulAdminCommand(SoulboundPlugin plugin, SoulManager manager, AltarManager altars) {
        this.plugin = plugin;
        this.manager = manager;
        this.altars = altars;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the help list is shown instead of an error.
        if (args.length == 0) {
            usage(sender);
            return true;
        }

        // Lowercasing with the root locale keeps subcommand matching independent of the server's
        // default locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "give" -> {
                if (args.length < 3) {
                    sender.sendMessage(Component.text("Usage: /souladmin give <player> <soul|random>", NamedTextColor.RED));
                    return true;
                }
                Player target = requirePlayer(sender, args[1]);
                if (target == null) return true;
                // A null type means "random" at this point. The next check tells a real random
                // request apart from an unknown key, which byKey also turns into null.
                SoulType type = args[2].equalsIgnoreCase("random") ? null : SoulType.byKey(args[2]);
                if (!args[2].equalsIgnoreCase("random") && type == null) {
                    sender.sendMessage(Component.text("Unknown soul '" + args[2] + "'. Options: random, "
                            + soulList(), NamedTextColor.RED));
                    return true;
                }
                if (type == null) {
                    // SOVEREIGN is kept out of the random pool, so it can only be given by naming
                    // it.
                    List<SoulType> pool = Arrays.stream(SoulType.values())
                            .filter(t -> t != SoulType.SOVEREIGN).toList();
                    // Math.random() is below 1, so the floored product is always a valid index;
                    // with a pool of 7, 0.99 gives 6.93, which casts to 6.
                    type = pool.get((int) (Math.random() * pool.size()));
                }
                manager.adminSetSoul(target, type);
                sender.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text(target.getName() + " now bears the ", NamedTextColor.GRAY))
                        .append(Component.text(type.displayName(), type.color())));
                // The target is told as well as the sender.
                manager.send(target, "A new soul has been bound to you: " + type.displayName(),
                        NamedTextColor.LIGHT_PURPLE);
            }

            case "setintegrity" -> {
                if (args.length < 3) {
                    sender.sendMessage(Component.text("Usage: /souladmin setintegrity <player> <0-8>", NamedTextColor.RED));
                    return true;
                }
                Player target = requirePlayer(sender, args[1]);
                if (target == null) return true;
                // Integrity can only be set for a player that already has soul data.
                if (manager.getData(target) == null) {
                    sender.sendMessage(Component.text("That player has no soul yet.", NamedTextColor.RED));
                    return true;
                }
                Integer value = parseInt(args[2]);
                // Text that is not a number parses to null and gets the same error as values
                // outside 0 to MAX_INTEGRITY inclusive.
                if (value == null || value < 0 || value > SoulManager.MAX_INTEGRITY) {
                    sender.sendMessage(Component.text("Integrity must be 0-8.", NamedTextColor.RED));
                    return true;
                }
                manager.adminSetIntegrity(target, value);
                sender.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text(target.getName() + "'s integrity set to " + value + ".",
                                NamedTextColor.GRAY)));
            }

            case "unlost" -> {
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /souladmin unlost <player>", NamedTextColor.RED));
                    return true;
                }
                Player target = requirePlayer(sender, args[1]);
                if (target == null) return true;
                // Restoring needs existing soul data, like setintegrity.
                if (manager.getData(target) == null) {
                    sender.sendMessage(Component.text("That player has no soul yet.", NamedTextColor.RED));
                    return true;
                }
                manager.adminUnlost(target);
                sender.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text(target.getName() + "'s soul has been restored.", NamedTextColor.GRAY)));
            }

            case "fragments" -> {
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /souladmin fragments <player> [amount]", NamedTextColor.RED));
                    return true;
                }
                Player target = requirePlayer(sender, args[1]);
                if (target == null) return true;
                // A missing or non-numeric amount falls back to 1, and zero or negative numbers
                // are raised to 1; "0", "-5" and "abc" all give 1, while "16" gives 16.
                int amount = (args.length >= 3 && parseInt(args[2]) != null)
                        ? Math.max(1, parseInt(args[2])) : 1;
                manager.giveFragments(target, amount);
                sender.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text("Gave " + amount + " Soul Fragment(s) to " + target.getName() + ".",
                                NamedTextColor.GRAY)));
            }

            case "emptysoul" -> {
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /souladmin emptysoul <player> [amount]", NamedTextColor.RED));
                    return true;
                }
                Player target = requirePlayer(sender, args[1]);
                if (target == null) return true;
                // Same amount rule as fragments.
                int amount = (args.length >= 3 && parseInt(args[2]) != null)
                        ? Math.max(1, parseInt(args[2])) : 1;
                manager.giveEmptySouls(target, amount);
                sender.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text("Gave " + amount + " Empty Soul(s) to " + target.getName() + ".",
                                NamedTextColor.GRAY)));
            }

            case "altar" -> handleAltar(sender, args);

            case "reload" -> {
                // Only the config is reloaded; no manager method is called here.
                plugin.reloadConfig();
                sender.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text("Soulbound config reloaded.", NamedTextColor.GREEN)));
            }

            // An unknown subcommand shows the full help list.
            default -> usage(sender);
        }
        return true;
    }

    /**
     * Runs the altar subcommand named by the second argument. build, add and remove act on the
     * block the sender looks at within 6 blocks, so they need a player sender. list works from any
     * sender, including the console.
     */
    private void handleAltar(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /souladmin altar <build|add|remove|list>", NamedTextColor.RED));
            return;
        }
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "build" -> {
                Player p = requireSelfPlayer(sender);
                if (p == null) return;
                // Null means no block was hit within 6 blocks. Air is also refused so the altar is
                // placed against a real block.
                Block target = p.getTargetBlockExact(6);
                if (target == null || target.getType().isAir()) {
                    sender.sendMessage(Component.text("Look at the ground where the altar should rise.",
                            NamedTextColor.RED));
                    return;
                }
                altars.buildAt(target);
                sender.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text("A Soul Altar has risen. Lost Souls may seek rebirth here.",
                                NamedTextColor.GRAY)));
            }
            case "add" -> {
                Player p = requireSelfPlayer(sender);
                if (p == null) return;
                Block target = p.getTargetBlockExact(6);
                if (target == null || target.getType().isAir()) {
                    sender.sendMessage(Component.text("Look at a block (lodestone recommended).", NamedTextColor.RED));
                    return;
                }
                // addAltar returns false for a block already registered, which selects the
                // duplicate message.
                if (altars.addAltar(target)) {
                    sender.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                            .append(Component.text("Registered a Soul Altar at " + coords(target.getLocation()) + ".",
                                    NamedTextColor.GRAY)));
                } else {
                    sender.sendMessage(Component.text("That block is already a Soul Altar.", NamedTextColor.RED));
                }
            }
            case "remove" -> {
                Player p = requireSelfPlayer(sender);
                if (p == null) return;
                Block target = p.getTargetBlockExact(6);
                // Air is not checked here. A null target and a block that removeAltar does not
                // accept both get the same message.
                if (target == null || !altars.removeAltar(target)) {
                    sender.sendMessage(Component.text("You are not looking at a Soul Altar.", NamedTextColor.RED));
                    return;
                }
                sender.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text("Soul Altar removed.", NamedTextColor.GRAY)));
            }
            case "list" -> {
                List<Location> all = altars.getAltars();
                if (all.isEmpty()) {
                    sender.sendMessage(Component.text("No Soul Altars registered.", NamedTextColor.GRAY));
                    return;
                }
                sender.sendMessage(Component.text("✦ Soul Altars:", NamedTextColor.LIGHT_PURPLE));
                for (Location l : all) {
                    // A location with a null world prints "?" in place of the world name.
                    sender.sendMessage(Component.text(" - " + (l.getWorld() != null ? l.getWorld().getName() : "?")
                            + " " + coords(l), NamedTextColor.GRAY));
                }
            }
            default -> sender.sendMessage(Component.text("Usage: /souladmin altar <build|add|remove|list>",
                    NamedTextColor.RED));
        }
    }

    /**
     * Block coordinates are floored, so an x of -0.5 prints as -1.
     */
    private String coords(Location l) {
        return l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ();
    }

    /**
     * Tells a non-player sender why the command failed and returns null; each caller stops on
     * null.
     */
    private Player requireSelfPlayer(CommandSender sender) {
        if (sender instanceof Player p) return p;
        sender.sendMessage("That altar command must be run in-game.");
        return null;
    }

    private void usage(CommandSender sender) {
        sender.sendMessage(Component.text("✦ Soulbound admin ✦", NamedTextColor.LIGHT_PURPLE));
        sender.sendMessage(Component.text("/souladmin give <player> <soul|random>", NamedTextColor.GRAY));
        sender.sendMessage(Component.text("/souladmin setintegrity <player> <0-8>", NamedTextColor.GRAY));
        sender.sendMessage(Component.text("/souladmin unlost <player>", NamedTextColor.GRAY));
        sender.sendMessage(Component.text("/souladmin fragments <player> [amount]", NamedTextColor.GRAY));
        sender.sendMessage(Component.text("/souladmin emptysoul <player> [amount]", NamedTextColor.GRAY));
        sender.sendMessage(Component.text("/souladmin altar <build|add|remove|list>", NamedTextColor.GRAY));
        sender.sendMessage(Component.text("/souladmin reload", NamedTextColor.GRAY));
    }

    /**
     * Joins every soul key, SOVEREIGN included, with commas; orElse gives an empty string only if
     * there are no values.
     */
    private String soulList() {
        return Arrays.stream(SoulType.values()).map(SoulType::key)
                .reduce((a, b) -> a + ", " + b).orElse("");
    }

    /**
     * getPlayerExact matches the whole name only, so partial names are refused. On null the sender
     * has already been told, so callers just return.
     */
    private Player requirePlayer(CommandSender sender, String name) {
        Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            sender.sendMessage(Component.text("Player '" + name + "' is not online.", NamedTextColor.RED));
        }
        return target;
    }

    /**
     * Returns null instead of throwing for text that is not an int, including numbers outside int
     * range, so callers treat bad input as absent.
     */
    private Integer parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Suggestions depend on the argument position. The last element of args is the word being
     * typed and may be empty; an empty word matches every option.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            return Stream.of("give", "setintegrity", "unlost", "fragments", "emptysoul", "altar", "reload")
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
        }
        // This must come before the player-name case, which also matches two arguments; otherwise
        // altar would offer player names.
        if (args.length == 2 && args[0].equalsIgnoreCase("altar")) {
            return Stream.of("build", "add", "remove", "list")
                    .filter(s -> s.startsWith(args[1].toLowerCase(Locale.ROOT))).toList();
        }
        // Every subcommand but reload takes a player second, so names are offered. Both sides are
        // lowercased, so "ste" matches "Steve".
        if (args.length == 2 && !args[0].equalsIgnoreCase("reload")) {
            return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                    .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(args[1].toLowerCase(Locale.ROOT)))
                    .toList();
        }
        // Only the typed text is lowercased; the soul keys are compared exactly as byKey's keys
        // are stored.
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            List<String> options = new ArrayList<>();
            options.add("random");
            Arrays.stream(SoulType.values()).map(SoulType::key).forEach(options::add);
            return options.stream().filter(s -> s.startsWith(args[2].toLowerCase(Locale.ROOT))).toList();
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("setintegrity")) {
            // The typed digits are matched as prefixes; since only 0 to 8 are listed, "1" offers
            // only "1".
            return Stream.of("0", "1", "2", "3", "4", "5", "6", "7", "8")
                    .filter(s -> s.startsWith(args[2])).toList();
        }
        if (args.length == 3 && (args[0].equalsIgnoreCase("fragments") || args[0].equalsIgnoreCase("emptysoul"))) {
            // Sample amounts matched by prefix; typing "1" offers both "1" and "16".
            return Stream.of("1", "8", "16", "64").filter(s -> s.startsWith(args[2])).toList();
        }
        // An empty list, not null, is returned, so Bukkit does not fall back to suggesting player
        // names.
        return List.of();
    }
}
