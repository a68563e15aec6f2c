/*
 * Starts and stops the plugin. On enable it builds the keys, writes the default config, loads the
 * soul manager, and then creates the altar and HUD managers that take the soul manager. It then
 * registers the listener and both command handlers, adds the crafting recipe and starts the
 * repeating tasks. The static instance and the three getters let other code reach the managers. On
 * disable it stops the HUD and saves altar and soul data, skipping any manager that was never
 * assigned.
 */
package com.pelvano;

import com.pelvano.altar.AltarManager;
import com.pelvano.command.SoulAdminCommand;
import com.pelvano.command.SoulCommand;
import com.pelvano.hud.HudManager;
import com.pelvano.listener.SoulListener;
import com.pelvano.soul.SoulManager;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Entry point. Wires together the three subsystems:
 * <ul>
 *   <li>{@link SoulManager}</li>
 *   <li>{@link AltarManager}</li>
 *   <li>{@link HudManager}</li>
 * </ul>
 */
public final class SoulboundPlugin extends JavaPlugin {

    private static SoulboundPlugin instance;

    private SoulManager soulManager;
    private AltarManager altarManager;
    private HudManager hudManager;

    public static SoulboundPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;

        // Keys are set first, so their fields are not null when the managers and recipe below are
        // built.
        Keys.init(this);
        saveDefaultConfig();

        soulManager = new SoulManager(this);
        // Soul data is loaded before the altar manager is created, because that manager is given
        // the soul manager.
        soulManager.load();

        altarManager = new AltarManager(this, soulManager);
        altarManager.load();

        hudManager = new HudManager(this, soulManager);

        // Listeners
        Bukkit.getPluginManager().registerEvents(
                new SoulListener(this, soulManager, altarManager), this);

        // Commands
        SoulCommand coreCommand = new SoulCommand(soulManager);
        // getCommand gives null when the command is not declared in the plugin descriptor;
        // requireNonNull turns that into a failed enable with a clear message.
        PluginCommand soul = Objects.requireNonNull(getCommand("soul"), "soul command not registered");
        soul.setExecutor(coreCommand);
        soul.setTabCompleter(coreCommand);

        SoulAdminCommand adminCommand = new SoulAdminCommand(this, soulManager, altarManager);
        PluginCommand souladmin = Objects.requireNonNull(getCommand("souladmin"), "souladmin command not registered");
        souladmin.setExecutor(adminCommand);
        souladmin.setTabCompleter(adminCommand);

        registerRecipes();

        // Schedulers
        Bukkit.getScheduler().runTaskTimer(this, soulManager::tickPassives, 40L, 40L); // every 2s
        altarManager.startAmbient();
        hudManager.start();

        getLogger().info("Soulbound v" + getDescription().getVersion() + " enabled. May your souls stay whole.");
    }

    @Override
    public void onDisable() {
        // The null checks cover an enable that stopped before these managers were assigned.
        if (hudManager != null) hudManager.stop();
        if (altarManager != null) altarManager.save();
        if (soulManager != null) {
            soulManager.despawnAllSpirits();
            soulManager.save();
        }
    }

    // ------------------------------------------------------------
    // Recipe: Empty Soul (ring of fragments around a diamond)
    // ------------------------------------------------------------
    private void registerRecipes() {
        // Yields one Empty Soul from eight fragments around a diamond. ExactChoice accepts only
        // items matching the built fragment, not any item of the same material.
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(this, "empty_soul"),
                soulManager.buildEmptySoul());
        recipe.shape("FFF", "FDF", "FFF");
        recipe.setIngredient('F', new RecipeChoice.ExactChoice(soulManager.buildFragment()));
        recipe.setIngredient('D', Material.DIAMOND);
        Bukkit.addRecipe(recipe);
    }

    public SoulManager getSoulManager() {
        return soulManager;
    }

    public AltarManager getAltarManager() {
        return altarManager;
    }

    public HudManager getHudManager() {
        return hudManager;
    }
}
