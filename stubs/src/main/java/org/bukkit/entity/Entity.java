// Stand-in for Paper's Entity: a thing in a world with a position, velocity and persistent data.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {

    private final UUID uuid;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector();
    private boolean removed;
    private int freezeTicks;

    public Entity(EntityType type) {
        this(UUID.randomUUID(), type);
    }

    public Entity(UUID uuid, EntityType type) {
        this.uuid = uuid;
        this.type = type;
    }

    public UUID getUniqueId() { return uuid; }

    public EntityType getType() { return type; }
    public String getName() { return type.name(); }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    /** Names and glow are drawn by the client; the stand-in draws nothing. */
    public void customName(Component name) { }
    public void setCustomNameVisible(boolean visible) { }
    public void setGlowing(boolean glowing) { }
    public int getFreezeTicks() { return freezeTicks; }
    public void setFreezeTicks(int ticks) { freezeTicks = ticks; }
    public boolean isValid() { return !removed; }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }

    /** Other entities in this entity's world within the box of half-sizes x, y, z around it. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = getWorld().getNearbyEntities(location, x, y, z);
        near.remove(this);
        return near;
    }
}
