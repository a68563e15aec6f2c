/*
 * Holds one player's soul state: an owner id that never changes, plus a soul type, integrity, lost
 * flag and last regeneration time that the setters can replace.
 */
package com.pelvano.soul;

import java.util.UUID;

/** Mutable per-player soul state. */
public class SoulData {

    private final UUID owner;
    private SoulType type;
    private int integrity;   // clamped to 0..8
    private boolean lost;
    private long lastRegenMillis;

    public SoulData(UUID owner, SoulType type) {
        this.owner = owner;
        this.type = type;
        this.integrity = SoulManager.MAX_INTEGRITY;
        this.lost = false;
        // The regeneration timestamp starts at construction time rather than at zero.
        this.lastRegenMillis = System.currentTimeMillis();
    }

    public UUID getOwner() { return owner; }
    public SoulType getType() { return type; }
    public void setType(SoulType type) { this.type = type; }
    public int getIntegrity() { return integrity; }
    /**
     * Clamps into 0..SoulManager.MAX_INTEGRITY, so -3 is stored as 0 and anything above the
     * maximum is stored as the maximum; the constructor's direct assignment does not go through
     * this clamp.
     */
    public void setIntegrity(int integrity) { this.integrity = Math.max(0, Math.min(SoulManager.MAX_INTEGRITY, integrity)); }
    public boolean isLost() { return lost; }
    public void setLost(boolean lost) { this.lost = lost; }
    public long getLastRegenMillis() { return lastRegenMillis; }
    public void setLastRegenMillis(long lastRegenMillis) { this.lastRegenMillis = lastRegenMillis; }
}
