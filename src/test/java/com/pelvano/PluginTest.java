package com.pelvano;

import com.pelvano.soul.SoulData;
import com.pelvano.soul.SoulManager;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** Starts the stand-in server with the plug-in enabled, in a fresh plugins folder for each test. */
public abstract class PluginTest {

    @TempDir
    protected File plugins;
    protected ConsoleServer server;
    protected SoulboundPlugin plugin;
    protected SoulManager souls;

    @BeforeEach
    void startServer() throws Exception {
        server = new ConsoleServer(plugins);
        server.enable();
        plugin = (SoulboundPlugin) server.plugin;
        souls = plugin.getSoulManager();
    }

    /** Disables the plug-in and enables it again, as a server restart or reload does. */
    protected void restart() {
        server.disable();
        server.enable();
        souls = plugin.getSoulManager();
    }

    /** A player who joined and was bound a soul 5 ticks later. */
    protected Player join(String name) {
        Player p = server.join(name);
        server.tick(5);
        return p;
    }

    /** A player who joined and was given the soul by the console, chat cleared. */
    protected Player join(String name, String soul) {
        Player p = join(name);
        console("souladmin give " + name + " " + soul);
        p.chat.clear();
        return p;
    }

    protected LivingEntity zombie(double x, double z) {
        return (LivingEntity) server.world.spawnEntity(new Location(server.world, x, 64, z), EntityType.ZOMBIE);
    }

    protected void console(String line) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
    }

    protected SoulData data(Player p) {
        return souls.getData(p);
    }

    /** Fires a main-hand click as the server does; true if the plug-in cancelled it. */
    protected boolean click(Player p, Action action, Block block) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, action, block, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    /** The player's own soul crystal, or null. */
    protected ItemStack crystal(Player p) {
        for (int i = 0; i < p.getInventory().getSize(); i++) {
            if (souls.isOwnSoul(p.getInventory().getItem(i), p)) return p.getInventory().getItem(i);
        }
        return null;
    }

    protected static String last(List<String> chat) {
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }
}
