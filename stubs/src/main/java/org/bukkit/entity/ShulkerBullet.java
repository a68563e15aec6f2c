// Stand-in for Paper's ShulkerBullet: a projectile that keeps the target it homes on.
package org.bukkit.entity;

public class ShulkerBullet extends Projectile {

    private Entity target;

    public ShulkerBullet() {
        super(EntityType.SHULKER_BULLET);
    }

    public void setTarget(Entity target) { this.target = target; }
    public Entity getTarget() { return target; }
}
