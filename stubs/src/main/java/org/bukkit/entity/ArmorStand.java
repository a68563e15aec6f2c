// Stand-in for Paper's ArmorStand.
package org.bukkit.entity;

public class ArmorStand extends LivingEntity {

    public ArmorStand() {
        super(EntityType.ARMOR_STAND);
    }
}
