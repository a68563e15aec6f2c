// Stand-in for Paper's LivingEntity: health, max-health attribute, potion effects, damage and death.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Any attribute gives the one max-health instance here, unlike Paper, where each attribute has its
 * own.
 */
public class LivingEntity extends Entity {

    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = 20.0;
    private boolean dead;
    private Player killer;

    public LivingEntity(EntityType type) {
        super(type);
    }

    public LivingEntity(UUID uuid, EntityType type) {
        super(uuid, type);
    }

    public AttributeInstance getAttribute(Attribute attribute) { return maxHealth; }
    public double getHealth() { return health; }

    /**
     * Any value is kept here, even below 0 or above max health, where Paper throws
     * IllegalArgumentException.
     */
    public void setHealth(double health) {
        this.health = health;
        if (health <= 0 && !dead) die();
    }

    public boolean isDead() { return dead; }

    /** Revives the entity with full health, as a respawn does. */
    public void revive() {
        dead = false;
        health = maxHealth.getValue();
    }

    public Player getKiller() { return killer; }
    public void setRemoveWhenFarAway(boolean remove) { }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public void damage(double amount) {
        hurt(new EntityDamageEvent(this, amount), null);
    }

    /** Damage from the source; a player behind it, or behind its projectile, is credited with a kill. */
    public void damage(double amount, Entity source) {
        Player by = source instanceof Player p ? p
                : source instanceof Projectile pr && pr.getShooter() instanceof Player p ? p : null;
        hurt(new EntityDamageByEntityEvent(source, this, amount), by);
    }

    private void hurt(EntityDamageEvent event, Player by) {
        if (dead) return;
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (by != null) killer = by;
        setHealth(health - event.getDamage());
    }

    /** Fires the death event; the drops left in it land where the entity died. */
    private void die() {
        dead = true;
        health = 0;
        EntityDeathEvent event = deathEvent(new ArrayList<>());
        Bukkit.getPluginManager().callEvent(event);
        for (ItemStack drop : event.getDrops()) getWorld().dropItemNaturally(getLocation(), drop);
        if (!(this instanceof Player)) remove();
    }

    protected EntityDeathEvent deathEvent(List<ItemStack> drops) {
        return new EntityDeathEvent(this, drops);
    }

    /**
     * The projectile spawns 1.5 above the feet with no velocity, unlike Paper, which launches it
     * along the look direction.
     */
    public <T extends Projectile> T launchProjectile(Class<T> kind) {
        try {
            T projectile = kind.getDeclaredConstructor().newInstance();
            projectile.setShooter(this);
            return getWorld().addEntity(projectile, getLocation().add(0, 1.5, 0));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(kind.getName(), e);
        }
    }
}
