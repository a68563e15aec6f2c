// Stand-in for Paper's Particle: only the particles the plug-in spawns (the stand-in draws none).
package org.bukkit;

public enum Particle {
    SOUL, SCULK_SOUL, LARGE_SMOKE, HEART, FLAME, EXPLOSION, BLOCK_CRUMBLE, CLOUD, DRIPPING_OBSIDIAN_TEAR,
    SOUL_FIRE_FLAME, PORTAL, TOTEM_OF_UNDYING
}
