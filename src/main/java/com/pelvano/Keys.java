/*
 * Holds the plugin-namespaced keys that other classes read through these static fields. Every
 * field stays null until init runs, so init must be called before any of them is used.
 */
package com.pelvano;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.Plugin;

/**
 * Central registry of {@link NamespacedKey}s used by the plugin.
 */
public final class Keys {

    public static NamespacedKey SOUL_TYPE;
    public static NamespacedKey SOUL_OWNER;
    public static NamespacedKey FRAGMENT;
    public static NamespacedKey EMPTY_SOUL;
    public static NamespacedKey SPIRIT_OWNER;
    public static NamespacedKey HEALTH_MOD;

    private Keys() {}

    /**
     * Each key takes the plugin's namespace. Some key strings differ from their field names, so
     * match on the string when reading stored data.
     */
    public static void init(Plugin plugin) {
        SOUL_TYPE = new NamespacedKey(plugin, "soul_type");
        SOUL_OWNER = new NamespacedKey(plugin, "soul_owner");
        FRAGMENT = new NamespacedKey(plugin, "soul_fragment");
        EMPTY_SOUL = new NamespacedKey(plugin, "empty_soul");
        SPIRIT_OWNER = new NamespacedKey(plugin, "spirit_owner");
        HEALTH_MOD = new NamespacedKey(plugin, "soul_health");
    }
}
