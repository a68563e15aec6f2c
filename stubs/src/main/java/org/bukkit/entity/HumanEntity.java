// Stand-in for Paper's HumanEntity: a living entity with a player inventory.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {

    private final PlayerInventory inventory = new PlayerInventory();

    public HumanEntity(UUID uuid, EntityType type) {
        super(uuid, type);
    }

    public PlayerInventory getInventory() { return inventory; }
}
