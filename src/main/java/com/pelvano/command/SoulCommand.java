/*
 * Handles the player-only soul command and its tab completion. The first argument picks an info
 * screen, an ability cast, a power switch or help text, and a missing or unknown argument falls
 * back to the info screen. The info screen reads the player's soul data from the manager and
 * builds an integrity bar, a heart-penalty figure and power lines that depend on the soul type.
 * Casting and switching are passed to the manager, and tab completion offers the four subcommand
 * names for the first argument only.
 */
package com.pelvano.command;

import com.pelvano.soul.SoulData;
import com.pelvano.soul.SoulManager;
import com.pelvano.soul.SoulType;

import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SoulCommand implements CommandExecutor, TabCompleter {

    private final SoulManager manager;

    public SoulCommand(SoulManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get a plain string reply; the pattern binding gives
        // the Player used by every branch below.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Only players have souls.");
            return true;
        }

        // Lowercasing with Locale.ROOT makes "INFO" and "Info" match the cases; any arguments
        // after the first are ignored.
        String sub = args.length == 0 ? "info" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "info" -> showInfo(p);
            case "ability" -> manager.activateAbility(p);
            case "next" -> {
                SoulData d = manager.getData(p);
                // Switching only happens for a soul that is not lost and has several powers; a
                // player with no soul data (d null) or a lost soul gets the same single-power
                // reply.
                if (d != null && !d.isLost() && d.getType().isMulti()) {
                    manager.cycleSlot(p);
                } else {
                    p.sendMessage(Component.text("Your soul has a single power.", NamedTextColor.GRAY));
                }
            }
            case "help" -> showHelp(p);
            default -> showInfo(p);
        }
        // Returning true on every path tells Bukkit the command was handled, so it never prints
        // the usage text.
        return true;
    }

    private void showInfo(Player p) {
        SoulData d = manager.getData(p);
        if (d == null) {
            p.sendMessage(Component.text("You have no soul... yet.", NamedTextColor.GRAY));
            return;
        }

        StringBuilder bar = new StringBuilder();
        // One cell per integrity stage, filled for the first getIntegrity() cells; with a maximum
        // of 5 and integrity 3 the bar reads ▰▰▰▱▱.
        for (int i = 0; i < SoulManager.MAX_INTEGRITY; i++) {
            bar.append(i < d.getIntegrity() ? "▰" : "▱");
        }
        // Missing stages times health per stage gives lost health points, and dividing by 2.0
        // turns them into hearts. With a maximum of 5, integrity 2 and 2 health per stage: 3 * 2 /
        // 2.0 = 3.0 hearts, or 1.5 hearts at 1 health per stage.
        double penaltyHearts = (SoulManager.MAX_INTEGRITY - d.getIntegrity()) * manager.healthPerStage() / 2.0;

        p.sendMessage(Component.text("═══════ ", NamedTextColor.DARK_PURPLE)
                .append(Component.text("✦ SOULBOUND ✦", NamedTextColor.LIGHT_PURPLE).decorate(TextDecoration.BOLD))
                .append(Component.text(" ═══════", NamedTextColor.DARK_PURPLE)));

        // A lost soul always shows the ghost power, whatever its former type; the type is still
        // read only to name what the soul once was.
        if (d.isLost()) {
            p.sendMessage(Component.text("Soul: ", NamedTextColor.GRAY)
                    .append(Component.text("Lost Soul", NamedTextColor.WHITE).decorate(TextDecoration.BOLD))
                    .append(Component.text(" (once the " + d.getType().displayName() + ")", NamedTextColor.DARK_GRAY)));
            p.sendMessage(Component.text("Power: ", NamedTextColor.GOLD)
                    .append(Component.text("Ghost Form", NamedTextColor.LIGHT_PURPLE))
                    .append(Component.text(" - 2s untouchable & invisible, costs 2 hearts.", NamedTextColor.GRAY)));
            p.sendMessage(Component.text("Restore it: ", NamedTextColor.GOLD)
                    .append(Component.text("feed Soul Fragments, or fuse an Empty Soul (8 fragments) at a Soul Altar.", NamedTextColor.GRAY)));
        } else {
            SoulType t = d.getType();
            p.sendMessage(Component.text("Soul: ", NamedTextColor.GRAY)
                    .append(Component.text(t.displayName(), t.color()).decorate(TextDecoration.BOLD))
                    .append(t.isMulti()
                            ? Component.text("  (MYTHIC)", t.color()).decorate(TextDecoration.BOLD)
                            : Component.empty()));
            if (t.isMulti()) {
                p.sendMessage(Component.text("Powers: ", NamedTextColor.GOLD)
                        .append(Component.text("switch with Sneak + Left-Click or /soul next", NamedTextColor.GRAY)));
                // Powers are listed numbered from 1, and the entry whose number equals getSlot(p)
                // is highlighted, so slots are counted from 1 here.
                for (int i = 0; i < SoulManager.SOVEREIGN_POWERS.length; i++) {
                    p.sendMessage(Component.text(" " + (i + 1) + ". " + SoulManager.SOVEREIGN_POWERS[i],
                            (i + 1) == manager.getSlot(p) ? NamedTextColor.LIGHT_PURPLE : NamedTextColor.GRAY));
                }
            } else {
                p.sendMessage(Component.text("Power: ", NamedTextColor.GOLD)
                        .append(Component.text(t.powerName() + " - ", NamedTextColor.LIGHT_PURPLE))
                        .append(Component.text(t.powerDescription(), NamedTextColor.GRAY)));
            }
            p.sendMessage(Component.text("Trigger: ", NamedTextColor.GOLD)
                    .append(Component.text(t.hasAbility() ? "Sneak + Right-Click your soul crystal (or /soul ability)." : "Passive - always active.", NamedTextColor.GRAY)));
        }

        // The bar turns red for a lost soul or at integrity 2 or below; "(unbroken)" is shown
        // whenever the penalty is not above zero.
        p.sendMessage(Component.text("Integrity: ", NamedTextColor.GRAY)
                .append(Component.text(bar.toString(), d.isLost() || d.getIntegrity() <= 2 ? NamedTextColor.RED : NamedTextColor.LIGHT_PURPLE))
                .append(Component.text(" " + d.getIntegrity() + "/" + SoulManager.MAX_INTEGRITY, NamedTextColor.DARK_GRAY))
                .append(Component.text(penaltyHearts > 0 ? "  (-" + trimHearts(penaltyHearts) + " hearts)" : "  (unbroken)",
                        penaltyHearts > 0 ? NamedTextColor.RED : NamedTextColor.GREEN)));
        p.sendMessage(Component.text("Every death cracks your soul. Kill soul-bearers or great beasts for Soul Fragments.", NamedTextColor.DARK_GRAY));
    }

    private String trimHearts(double hearts) {
        // Whole values print without a decimal part: 3.0 becomes "3", while 1.5 stays "1.5".
        return hearts == Math.floor(hearts) ? String.valueOf((int) hearts) : String.valueOf(hearts);
    }

    private void showHelp(Player p) {
        p.sendMessage(Component.text("✦ How to use your power ✦", NamedTextColor.LIGHT_PURPLE).decorate(TextDecoration.BOLD));
        p.sendMessage(Component.text("Sneak (Shift) + Right-Click ", NamedTextColor.GOLD)
                .append(Component.text("while holding your soul -> cast your power.", NamedTextColor.GRAY)));
        p.sendMessage(Component.text("Sneak (Shift) + Left-Click ", NamedTextColor.GOLD)
                .append(Component.text("(Sovereign Soul) -> switch between its 4 powers.", NamedTextColor.GRAY)));
        p.sendMessage(Component.text("/soul ability ", NamedTextColor.GOLD)
                .append(Component.text("cast from anywhere. /soul next switches power.", NamedTextColor.GRAY)));
        p.sendMessage(Component.text("The two boxes above your hotbar glow when ready and darken while charging.", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("Souls crack on death. Kill soul-bearers or the Warden, Elder Guardian, Wither or Ender Dragon for Soul Fragments.", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("8 fragments craft an Empty Soul - offer it at a Soul Altar to gamble for a new soul (or even a mythic Sovereign Soul).", NamedTextColor.DARK_GRAY));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            // The typed prefix is lowercased before matching, so an empty first argument offers
            // all four names.
            return Stream.of("info", "ability", "next", "help")
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .toList();
        }
        // Any argument past the first gets an empty list, which means no suggestions at all.
        return List.of();
    }
}
