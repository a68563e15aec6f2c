// Stand-in for Paper's World: one flat world (STONE below y = 64, AIR above) holding its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Where lightning struck and explosions went off, since the stand-in renders neither. */
    public final List<Location> strikes = new ArrayList<>();
    public final List<Location> explosions = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Puts the entity into this world at the location; entities leave by Entity.remove(). */
    public <T extends Entity> T addEntity(T entity, Location at) {
        entity.teleport(at);
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public Entity spawnEntity(Location at, EntityType type) {
        Entity e = switch (type) {
            case WOLF -> new Wolf();
            case ARMOR_STAND -> new ArmorStand();
            default -> new LivingEntity(type);
        };
        return addEntity(e, at);
    }

    public Item dropItemNaturally(Location at, ItemStack stack) { return addEntity(new Item(stack), at); }

    /** The entities whose position lies within the box of half-sizes dx, dy, dz around the point. */
    public List<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            // Checks entity positions only, where Bukkit tests each entity's bounding box against
            // the box.
            if (Math.abs(l.getX() - c.getX()) <= dx && Math.abs(l.getY() - c.getY()) <= dy
                    && Math.abs(l.getZ() - c.getZ()) <= dz) out.add(e);
        }
        return out;
    }

    public void strikeLightning(Location at) { strikes.add(at.clone()); }

    /**
     * Always true here; Bukkit returns false when the explosion is cancelled.
     */
    public boolean createExplosion(Location at, float power, boolean fire, boolean breakBlocks, Entity source) {
        explosions.add(at.clone());
        return true;
    }

    /**
     * Draws nothing, unlike Bukkit, which sends the particles to nearby players.
     */
    public void spawnParticle(Particle particle, Location at, int count, double ox, double oy, double oz, double extra) { }

    public <T> void spawnParticle(Particle particle, Location at, int count, double ox, double oy, double oz, T data) { }

    public void spawnParticle(Particle particle, double x, double y, double z, int count, double ox, double oy,
                              double oz, double extra) { }

    public void playSound(Location at, Sound sound, float volume, float pitch) { }
}
