package com.pelvano.altar;

import com.pelvano.SoulboundPlugin;
import com.pelvano.soul.SoulManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Soul Altars: registered blocks where a Lost Soul offers an Empty Soul for rebirth. They live in
 * altars.yml, because SoulManager.save() rebuilds data.yml whole.
 */
public class AltarManager {

    private final SoulboundPlugin plugin;
    private final SoulManager soulManager;
    /**
     * Each altar as "world,x,y,z" block coordinates, so an altar whose world is not loaded keeps its
     * world name and survives a save.
     */
    private final Set<String> altars = new LinkedHashSet<>();
    private final File altarFile;
    private BukkitTask ambientTask;

    public AltarManager(SoulboundPlugin plugin, SoulManager soulManager) {
        this.plugin = plugin;
        this.soulManager = soulManager;
        this.altarFile = new File(plugin.getDataFolder(), "altars.yml");
    }

    // ===== persistence ====================================================

    public void load() {
        altars.clear();
        if (!altarFile.exists()) return;
        altars.addAll(YamlConfiguration.loadConfiguration(altarFile).getStringList("altars"));
        plugin.getLogger().info("Loaded " + altars.size() + " soul altar(s).");
    }

    /** Write failures are logged and not rethrown, like SoulManager.save(). */
    public void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("altars", new ArrayList<>(altars));
        try {
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            cfg.save(altarFile);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save altars.yml: " + ex.getMessage());
        }
    }

    // ===== registry ========================================================

    private String key(Location l) {
        return l.getWorld().getName() + "," + l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ();
    }

    /** Registers the block; false if it already is an altar. */
    public boolean addAltar(Block block) {
        if (!altars.add(key(block.getLocation()))) return false;
        save();
        return true;
    }

    /** Unregisters the block; false if it is not an altar. */
    public boolean removeAltar(Block block) {
        if (!altars.remove(key(block.getLocation()))) return false;
        save();
        return true;
    }

    public boolean isAltar(Location l) {
        return altars.contains(key(l));
    }

    /** The altars' block locations; one whose world is not loaded has a null world. */
    public List<Location> getAltars() {
        List<Location> out = new ArrayList<>();
        for (String a : altars) {
            String[] p = a.split(",");
            out.add(new Location(Bukkit.getWorld(p[0]),
                    Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])));
        }
        return out;
    }

    /** With no altar registered, a Lost Soul may reroll anywhere. */
    public boolean canRerollAnywhere() {
        return altars.isEmpty();
    }

    /** Raises a lodestone on the block above the ground and registers it as an altar. */
    public void buildAt(Block ground) {
        Block top = ground.getLocation().add(0, 1, 0).getBlock();
        top.setType(Material.LODESTONE);
        addAltar(top);
    }

    // ===== ritual and ambience ==============================================

    /** The reroll itself (spending the Empty Soul, refusing a soul that is not Lost) is SoulManager's. */
    public void performRitual(Player p, Location altar) {
        Location top = altar.clone().add(0.5, 1.2, 0.5);
        altar.getWorld().spawnParticle(Particle.SOUL, top, 40, 0.3, 0.6, 0.3, 0.04);
        altar.getWorld().playSound(top, Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 0.8f);
        soulManager.attemptReroll(p);
    }

    /** Souls rise above every altar whose world is loaded, once a second. */
    public void startAmbient() {
        if (ambientTask != null) ambientTask.cancel();
        ambientTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Location l : getAltars()) {
                if (l.getWorld() == null) continue;
                l.getWorld().spawnParticle(Particle.SOUL, l.add(0.5, 1.2, 0.5), 3, 0.2, 0.3, 0.2, 0.01);
            }
        }, 20L, 20L);
    }
}
