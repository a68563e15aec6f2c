/*
 * Drives the soul powers end to end: each test joins a player holding a named soul, casts through
 * the "soul ability" command or a sneaking click, and checks chat lines, health, potion effects,
 * spawned entities and the world's strike and explosion lists. Souls are swapped mid-test with the
 * console's souladmin give, and timed effects are checked by advancing the server tick by tick.
 * Config values set inside a test change target limits, lifespans, cooldowns and whether the Ghost
 * Form backlash may kill.
 */
package com.pelvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Wolf;
import org.bukkit.event.block.Action;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** Jobs 5, 6 and 7: casting a power, the Sovereign Soul and Ghost Form. */
class PowersTest extends PluginTest {

    /**
     * Casts whatever power the player's soul holds right now, as typing /soul ability would;
     * cooldown and failure replies land in the player's chat.
     */
    private void cast(Player p) {
        p.performCommand("soul ability");
    }

    /**
     * Keeps every entity in the test world that is an instance of the kind, subclasses included,
     * so a count covers all such entities and not only those the latest cast spawned.
     */
    private <T extends Entity> List<T> all(Class<T> kind) {
        return server.world.getEntities().stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /**
     * Puts the player at block centre (0.5, 64, 0.5) with yaw 0, which faces +Z; pitch 0 looks
     * level and 90 looks straight down.
     */
    private void look(Player p, float pitch) {
        p.teleport(new Location(server.world, 0.5, 64, 0.5, 0, pitch));
    }

    @Test
    void sneakRightClickingOwnCrystalCastsOncePerCooldown() {
        Player steve = join("Steve", "storm");
        zombie(3.5, 0.5);
        // Without sneaking the click returns false and nothing is cast, as the strike count below
        // confirms.
        assertFalse(click(steve, Action.RIGHT_CLICK_AIR, null));
        steve.setSneaking(true);
        assertTrue(click(steve, Action.RIGHT_CLICK_AIR, null));
        assertEquals(1, server.world.strikes.size());
        assertEquals("✦ The skies answer your call!", last(steve.chat));
        // The command cast now meets the 90-second cooldown that the click cast started, so the
        // strike count stays at 1.
        cast(steve);
        assertEquals("✦ Your soul is recovering... (90s)", last(steve.chat));
        assertEquals(1, server.world.strikes.size());
    }

    @Test
    void eachPowerDoesItsWork() {
        LivingEntity z = zombie(0.5, 4.5); // straight ahead: yaw 0 faces +Z
        Player steve = join("Steve", "quake");
        cast(steve);
        // Quake leaves the zombie at 14 health with an upward velocity of 0.9.
        assertEquals(14, z.getHealth());
        assertEquals(0.9, z.getVelocity().getY());
        // Giving a new soul lets the next cast go through at once, so quake's cooldown does not
        // hold back gale, which takes the zombie from 14 to 12 and pushes it along +Z, away from
        // Steve.
        console("souladmin give Steve gale");
        cast(steve);
        assertEquals(12, z.getHealth());
        assertTrue(z.getVelocity().getZ() > 1.8);
        console("souladmin give Steve inferno");
        cast(steve);
        // Inferno shows only as three small fireballs in the world.
        assertEquals(3, all(SmallFireball.class).size());
        console("souladmin give Steve shadow");
        cast(steve);
        // Shadow gives Speed at amplifier 1 (level II) together with invisibility.
        assertEquals(1, steve.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertTrue(steve.getPotionEffect(PotionEffectType.INVISIBILITY) != null);
        console("souladmin give Steve guardian");
        cast(steve);
        assertEquals(2, steve.getPotionEffect(PotionEffectType.ABSORPTION).getAmplifier());
        assertTrue(steve.getPotionEffect(PotionEffectType.RESISTANCE) != null);
        console("souladmin give Steve radiant");
        // Radiant from 10 health ends at 16, a heal of 6, and it also clears the poison added
        // below.
        steve.setHealth(10);
        steve.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 0));
        cast(steve);
        assertEquals(16, steve.getHealth());
        assertNull(steve.getPotionEffect(PotionEffectType.POISON));
        assertTrue(steve.getPotionEffect(PotionEffectType.SPEED) != null);
        console("souladmin give Steve blaze");
        cast(steve);
        // Blaze is passive, so the cast only answers with this message.
        assertEquals("✦ Your Blaze Soul is passive - it is always with you.", last(steve.chat));
    }

    @Test
    void spiritWolvesAreTaggedWithTheirOwnerAndLeaveAfterTheirLifespan() {
        // Two seconds is 40 server ticks at 20 per second, so the wolves must survive 39 ticks and
        // be gone after the 40th; cooldown 0 allows the recasts below.
        plugin.getConfig().set("spirit.lifespan-seconds", 2);
        plugin.getConfig().set("cooldowns.spirit", 0);
        Player steve = join("Steve", "spirit");
        cast(steve);
        List<Wolf> wolves = all(Wolf.class);
        assertEquals(2, wolves.size());
        // The first wolf carries its owner's UUID as text in its data container and is also tamed
        // to him.
        assertEquals(steve.getUniqueId().toString(),
                wolves.get(0).getPersistentDataContainer().get(Keys.SPIRIT_OWNER, PersistentDataType.STRING));
        assertEquals(steve, wolves.get(0).getOwner());
        server.tick(39);
        assertEquals(2, all(Wolf.class).size());
        server.tick(1);
        assertEquals(0, all(Wolf.class).size());
        cast(steve);
        server.tick(20);
        cast(steve); // the first pack's despawn, due in 20 ticks, leaves the new pack alone
        // This is 59 ticks after the first pack and 39 after the second, so only the second pack
        // remains; one more tick ends it as well.
        server.tick(39);
        assertEquals(2, all(Wolf.class).size());
        server.tick(1);
        assertEquals(0, all(Wolf.class).size());
    }

    @Test
    void stormAndVoidWithNothingToHitCostNothing() {
        // With three zombies in reach below, a limit of 2 gives exactly two strikes.
        plugin.getConfig().set("storm-max-targets", 2);
        Player steve = join("Steve", "storm");
        zombie(9.5, 0.5); // beyond storm-radius 8
        // With only the far zombie, the cast has no target; the next cast still fires, so the miss
        // did not start the cooldown.
        cast(steve);
        assertEquals("✦ No enemies close enough to smite.", last(steve.chat));
        zombie(2.5, 0.5);
        zombie(-2.5, 0.5);
        zombie(0.5, 2.5);
        cast(steve);
        assertEquals(2, server.world.strikes.size());

        LivingEntity onPath = zombie(0.5, 6.5);
        console("souladmin give Steve void");
        // Pitch 90 aims into the stone below y 64, and the void cast fails there without cost, as
        // the next cast shows.
        look(steve, 90);
        cast(steve);
        assertEquals("✦ The void finds no purchase there.", last(steve.chat));
        look(steve, 0);
        // Looking along +Z from z 0.5, the cast carries Steve 12 blocks to z 12.5, and the zombie
        // at z 6.5 on that path is left at 15 health.
        cast(steve);
        assertEquals(12.5, steve.getLocation().getZ());
        assertEquals(15, onPath.getHealth());
    }

    @Test
    void sovereignSwitchesBetweenFourPowersEachWithItsOwnCooldown() {
        Player steve = join("Steve", "storm");
        // A soul with one power answers /soul next with a refusal instead of switching.
        steve.performCommand("soul next");
        assertEquals("Your soul has a single power.", last(steve.chat));
        console("souladmin give Steve sovereign");
        // Soul Seekers is the first Sovereign power; with no living target it fails and leaves its
        // cooldown free.
        cast(steve);
        assertEquals("✦ No souls worth hunting nearby.", last(steve.chat));
        LivingEntity z = zombie(3.5, 0.5);
        cast(steve);
        // Three bullets are aimed at the zombie, and the cast starts the 40-second cooldown that
        // the next cast reports.
        assertEquals(3, all(ShulkerBullet.class).stream().filter(b -> b.getTarget() == z).count());
        cast(steve);
        assertEquals("✦ Soul Seekers is recovering... (40s)", last(steve.chat));

        // Sneaking with a left click in the air steps to the next power, as /soul next does.
        steve.setSneaking(true);
        click(steve, Action.LEFT_CLICK_AIR, null);
        assertEquals("✦ Power 2/4: Dominion", last(steve.chat));
        // Dominion still casts while Soul Seekers recovers, so each of the four powers keeps its
        // own cooldown.
        cast(steve);
        assertTrue(z.getPotionEffect(PotionEffectType.SLOWNESS) != null);
        steve.performCommand("soul next");
        cast(steve);
        // The third power shows only as one entry in the world's explosion list.
        assertEquals(1, server.world.explosions.size());
        steve.performCommand("soul next");
        cast(steve);
        assertTrue(steve.getPotionEffect(PotionEffectType.STRENGTH) != null);
        steve.performCommand("soul next");
        // Stepping past power 4 wraps back to power 1.
        assertEquals("✦ Power 1/4: Soul Seekers", last(steve.chat));
    }

    @Test
    void ghostFormWardsOffDamageAndKnockbackThenTakesItsToll() {
        Player steve = join("Steve", "storm");
        // Integrity 0 leaves Steve at 12 health, and from there the cast brings up Ghost Form.
        console("souladmin setintegrity Steve 0");
        assertEquals(12, steve.getHealth());
        cast(steve);
        // During Ghost Form both the 5 damage and the upward velocity are cancelled.
        steve.damage(5);
        steve.setVelocity(new Vector(0, 1, 0));
        assertEquals(12, steve.getHealth());
        assertEquals(0, steve.getVelocity().getY());
        // The form lasts 40 ticks: still invisible at 39, and at 40 it ends with a toll of 4
        // health, 12 down to 8.
        server.tick(39);
        assertTrue(steve.getPotionEffect(PotionEffectType.INVISIBILITY) != null);
        server.tick(1);
        assertEquals(8, steve.getHealth());
        assertNull(steve.getPotionEffect(PotionEffectType.INVISIBILITY));
        // Once the form is over, damage lands normally again, 8 down to 7.
        steve.damage(1);
        assertEquals(7, steve.getHealth());
        cast(steve);
        // Ghost Form reports its own 60-second cooldown in its own words.
        assertEquals("✦ The void is silent... (60s)", last(steve.chat));
    }

    @Test
    void ghostBacklashSparesALowPlayerUnlessConfiguredLethal() {
        // Cooldown 0 lets the second Ghost Form below start at once.
        plugin.getConfig().set("cooldowns.ghost", 0);
        Player steve = join("Steve", "storm");
        console("souladmin setintegrity Steve 0");
        steve.setHealth(3);
        // At 3 health the backlash would be fatal, so the non-lethal rule leaves him at 1 health
        // with a warning.
        cast(steve);
        server.tick(40);
        assertEquals(1, steve.getHealth());
        assertEquals("✦ The soul releases you - barely alive.", last(steve.chat));
        // With non-lethal turned off, the same backlash at 1 health kills him.
        plugin.getConfig().set("ghost.non-lethal", false);
        cast(steve);
        server.tick(40);
        assertTrue(steve.isDead());
    }
}
