// Stand-in for Paper's Projectile: an entity launched by a shooter (it keeps its velocity but does not fly).
package org.bukkit.entity;

public class Projectile extends Entity {

    private LivingEntity shooter;

    public Projectile(EntityType type) {
        super(type);
    }

    public LivingEntity getShooter() { return shooter; }
    public void setShooter(LivingEntity shooter) { this.shooter = shooter; }
}
