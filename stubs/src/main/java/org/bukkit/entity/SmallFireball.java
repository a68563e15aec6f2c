// Stand-in for Paper's SmallFireball.
package org.bukkit.entity;

public class SmallFireball extends Projectile {

    public SmallFireball() {
        super(EntityType.SMALL_FIREBALL);
    }
}
