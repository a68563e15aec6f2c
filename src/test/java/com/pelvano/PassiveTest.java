/*
 * Checks what the plug-in applies on timers and on hits: passive potion effects and max health
 * tied to integrity, Venom and Frost on-hit effects, timed mending of integrity, and the
 * action-bar cooldown glyph. Time moves with server.tick, max health is read from the MAX_HEALTH
 * attribute, and chance and per-stage values are changed in the live config.
 */
package com.pelvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.kyori.adventure.text.TextComponent;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Jobs 15, 16 and 17: passive souls and integrity health, regen, and the HUD. */
class PassiveTest extends PluginTest {

    private double maxHealth(Player p) {
        return p.getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    @Test
    void passivesRefreshEveryTwoSecondsAndMaxHealthFollowsIntegrity() {
        Player blaze = join("Steve", "blaze"), swift = join("Alex", "swift"), iron = join("Bob", "ironclad");
        // Forty ticks are two seconds, enough for the passive refresh to run.
        server.tick(40);
        assertEquals(110, blaze.getPotionEffect(PotionEffectType.FIRE_RESISTANCE).getDuration());
        assertEquals(0, swift.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        // An intact Ironclad soul is expected at 20 + 4 = 24.
        assertEquals(24, maxHealth(iron));
        console("souladmin setintegrity Bob 5");
        // Integrity 5 loses three stages of one HP each: 24 - 3 = 21.
        assertEquals(21, maxHealth(iron));
        plugin.getConfig().set("health-per-stage-hp", 2.0);
        // Setting integrity again applies the new 2 HP per stage; the test expects 4 and current
        // health cut down to match.
        console("souladmin setintegrity Bob 0");
        assertEquals(4, maxHealth(iron));
        assertEquals(4, iron.getHealth());
        plugin.getConfig().set("health-per-stage-hp", 3.0);
        console("souladmin setintegrity Bob 0");
        // At 3 HP per stage the expected value is 2, not a negative number.
        assertEquals(2, maxHealth(iron));
    }

    @Test
    void venomAndFrostHitsPoisonSlowAndFreezeFromMeleeAndArrows() {
        Player venom = join("Steve", "venom"), frost = join("Alex", "frost");
        LivingEntity a = zombie(3.5, 0.5), b = zombie(-3.5, 0.5), c = zombie(0.5, 3.5);
        a.damage(1, venom);
        assertEquals(60, a.getPotionEffect(PotionEffectType.POISON).getDuration());
        // The frost player's fireball serves as the projectile damager for the ranged hits.
        SmallFireball arrow = frost.launchProjectile(SmallFireball.class);
        // Three hits are expected to leave slowness at amplifier 1 and 200 freeze ticks.
        for (int i = 0; i < 3; i++) b.damage(1, arrow);
        assertEquals(1, b.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertEquals(200, b.getFreezeTicks());
        console("souladmin setintegrity Steve 0");
        // Once the venom soul is Lost its hits no longer poison.
        c.damage(1, venom);
        assertNull(c.getPotionEffect(PotionEffectType.POISON));
    }

    @Test
    void aCrackedSoulThatIsNotLostMendsAStageEachRegenInterval() {
        Player steve = join("Steve", "storm"), alex = join("Alex", "storm");
        console("souladmin setintegrity Steve 5");
        console("souladmin setintegrity Alex 0");
        // More than 20 minutes ago, so the next regen check finds the interval passed for both
        // players.
        long longAgo = System.currentTimeMillis() - 20 * 60_000L - 1000;
        data(steve).setLastRegenMillis(longAgo);
        data(alex).setLastRegenMillis(longAgo);
        server.tick(40);
        assertEquals(6, data(steve).getIntegrity());
        assertEquals("✦ Your soul mends itself... (6/8)", last(steve.chat));
        assertEquals(18, maxHealth(steve));
        // The Lost soul does not mend.
        assertEquals(0, data(alex).getIntegrity());
        server.tick(40);
        // A second pass right after does not mend again, since the interval starts over.
        assertEquals(6, data(steve).getIntegrity());
    }

    @Test
    void theActionBarShowsEachSoulsCooldownGlyph() {
        Player steve = join("Steve", "storm");
        server.tick(4);
        assertEquals(0xE100 + 6 * 16 + 11, glyph(steve));
        zombie(2.5, 0.5);
        // Using the ability against the nearby zombie changes the glyph to a cooldown one.
        steve.performCommand("soul ability");
        server.tick(4);
        assertEquals(0xE160, glyph(steve));
        console("souladmin setintegrity Steve 0");
        server.tick(4);
        assertEquals(0xE1FB, glyph(steve));
        // With the HUD off, a player joining afterwards gets no action bar at all.
        plugin.getConfig().set("hud.enabled", false);
        Player alex = join("Alex", "storm");
        server.tick(8);
        assertNull(alex.getActionBar());
    }

    private int glyph(Player p) {
        return ((TextComponent) p.getActionBar()).content().charAt(0);
    }
}
