// Stand-in for Paper's Wolf: a tameable living entity.
package org.bukkit.entity;

public class Wolf extends LivingEntity {

    private Entity owner;

    public Wolf() {
        super(EntityType.WOLF);
    }

    public void setTamed(boolean tamed) { }
    public void setOwner(Entity owner) { this.owner = owner; }
    public Entity getOwner() { return owner; }
    public void setAdult() { }
}
