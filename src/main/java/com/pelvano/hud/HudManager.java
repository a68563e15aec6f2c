/*
 * Runs a repeating scheduler task that shows each online player who has soul data a single glyph
 * from a custom font in the action bar, chosen by soul type and cooldown progress. Nothing is
 * shown until start is called; start restarts the timer and stop cancels it.
 */
package com.pelvano.hud;

import com.pelvano.SoulboundPlugin;
import com.pelvano.soul.SoulData;
import com.pelvano.soul.SoulManager;

import java.util.UUID;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/** Shows each player's soul cooldown as a custom-font glyph in the action bar.
 *  Each soul type owns STRIDE code points from SOUL_BASE; Lost Souls use the GHOST_BASE glyphs. */
public class HudManager {

    private static final Key FONT = Key.key("soulbound", "hud");
    /**
     * Frames run from 0 to 11; 11 is kept for "ready", so a cooldown that is still charging never
     * goes past frame 10.
     */
    private static final int FRAMES = 12;
    private static final int STRIDE = 16;
    private static final int SOUL_BASE = 0xE100;
    private static final int GHOST_BASE = 0xE1F0;

    private final SoulboundPlugin plugin;
    private final SoulManager manager;
    private BukkitTask task;

    public HudManager(SoulboundPlugin plugin, SoulManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void start() {
        stop();
        // stop() runs first so that calling start again never leaves two timers running; the
        // configured period is raised to at least 2 ticks.
        long period = Math.max(2L, plugin.getConfig().getLong("hud.update-ticks", 4L));
        this.task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, period, period);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /** Maps a cooldown to a frame: 0 = just used, 10 = almost ready, 11 = ready. */
    private int frameFor(UUID uuid, String key) {
        long until = manager.cooldownUntilMillis(uuid, key);
        long remaining = until - System.currentTimeMillis();
        if (remaining <= 0) return 11;
        long total = manager.cooldownTotalSeconds(key) * 1000L;
        // Progress is the elapsed share of the full cooldown, and a total of zero or less counts
        // as complete. For a 10 s cooldown with 4 s left: 6000 / 10000 = 0.6, then floor(0.6 * 12)
        // = 7. The clamp keeps negative progress at 0 and full progress at 10.
        double progress = total <= 0 ? 1.0 : Math.min(1.0, (double) (total - remaining) / total);
        int frame = (int) Math.floor(progress * FRAMES);
        return Math.max(0, Math.min(FRAMES - 2, frame));
    }

    private void tick() {
        // The setting is read on every tick, so while it is off the timer keeps running and simply
        // sends nothing.
        if (!plugin.getConfig().getBoolean("hud.enabled", true)) return;
        for (Player p : Bukkit.getOnlinePlayers()) {
            SoulData d = manager.getData(p);
            if (d == null) continue;

            String key = manager.abilityKey(p, d);
            boolean passive = !d.isLost() && !d.getType().hasAbility();
            // Passive souls have no cooldown and always show the ready frame.
            int frame = passive ? FRAMES - 1 : frameFor(p.getUniqueId(), key);
            char icon;
            if (d.isLost()) {
                icon = (char) (GHOST_BASE + frame);
            } else {
                // The glyph is tied to the enum ordinal: ordinal 2 at frame 5 gives 0xE100 + 32 +
                // 5 = 0xE125, so reordering the soul types changes which glyph each one gets.
                icon = (char) (SOUL_BASE + d.getType().ordinal() * STRIDE + frame);
            }
            p.sendActionBar(Component.text(String.valueOf(icon)).font(FONT));
        }
    }
}
