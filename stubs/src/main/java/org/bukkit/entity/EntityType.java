// Stand-in for Paper's EntityType: only the kinds the plug-in and its tests meet.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, WOLF, ARMOR_STAND, ITEM, SMALL_FIREBALL, SHULKER_BULLET, ZOMBIE, WITHER, ENDER_DRAGON, WARDEN,
    ELDER_GUARDIAN
}
