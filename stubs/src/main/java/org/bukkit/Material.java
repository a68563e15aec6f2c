// Stand-in for Paper's Material: only the materials the plug-in and its tests use.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), LODESTONE(true), DIAMOND(false), ECHO_SHARD(false), QUARTZ(false),
    AMETHYST_SHARD(false), GHAST_TEAR(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isAir() { return this == AIR; }
    public boolean isSolid() { return solid; }
}
