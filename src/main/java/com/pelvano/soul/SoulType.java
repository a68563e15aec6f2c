/*
 * Lists every soul a player can hold, each with a lookup key, display name, text color, an
 * active-ability flag, a power name and description, and a multi-ability flag. Fourteen constants
 * use the six-argument constructor, which delegates to the seven-argument one with multi set to
 * false; only SOVEREIGN passes multi as true. Model data is derived from declaration order, and
 * byKey turns a string back into a constant.
 */
package com.pelvano.soul;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

/**
 * All playable souls. The enum constant ORDER defines the model data value:
 *   ordinal + 1 (SPIRIT = 1, BLAZE = 2, ... SOVEREIGN = 15).
 * ADD NEW TYPES AT THE END to keep existing model-data mappings stable.
 *
 * The Sovereign soul is a MULTI-ABILITY soul wielding four powers instead of one.
 */
public enum SoulType {

    SPIRIT   ("spirit",   "Spirit Soul",   TextColor.color(0xC77DFF), true,  "Spirit Legion",
            "Summon 2 spirit wolves (4 hearts each) to fight beside you."),
    /**
     * BLAZE, SWIFT, IRONCLAD, VENOM and FROST pass false as the ability flag, and their
     * descriptions are passive effects; every other constant passes true.
     */
    BLAZE    ("blaze",    "Blaze Soul",    TextColor.color(0xFF6B35), false, "Fireborn",
            "Permanent Fire Resistance."),
    SWIFT    ("swift",    "Swift Soul",    TextColor.color(0x5EE6EB), false, "Windstep",
            "Permanent Speed I."),
    IRONCLAD ("ironclad", "Ironclad Soul", NamedTextColor.GRAY,       false, "Bulwark",
            "+2 hearts of maximum health."),
    VENOM    ("venom",    "Venom Soul",    TextColor.color(0x7CFC00), false, "Toxic Blades",
            "Your hits poison enemies."),
    FROST    ("frost",    "Frost Soul",    TextColor.color(0x9BD7FF), false, "Chilling Touch",
            "Your hits slow and freeze enemies."),
    STORM    ("storm",    "Storm Soul",    TextColor.color(0xFFD60A), true,  "Thundercall",
            "Strike nearby enemies with lightning."),
    SHADOW   ("shadow",   "Shadow Soul",   TextColor.color(0x9B5DE5), true,  "Veilstep",
            "Become invisible and gain Speed II."),
    GUARDIAN ("guardian", "Guardian Soul", TextColor.color(0xFFC300), true,  "Aegis",
            "Gain Absorption III and Resistance I."),
    RADIANT  ("radiant",  "Radiant Soul",  TextColor.color(0xFFF3B0), true,  "Blessing",
            "Heal 3 hearts and cleanse negative effects."),

    INFERNO  ("inferno",  "Inferno Soul",  TextColor.color(0xE0452F), true,  "Meteor Volley",
            "Unleash 3 blazing meteors at your foes."),
    QUAKE    ("quake",    "Quake Soul",    TextColor.color(0xC27B43), true,  "Seismic Slam",
            "Slam the ground: damage and launch nearby enemies."),
    GALE     ("gale",     "Gale Soul",     TextColor.color(0xD5F6FF), true,  "Tempest Burst",
            "Blast enemies away with a violent gust."),
    VOID     ("void",     "Void Soul",     TextColor.color(0x6A4CFF), true,  "Voidlash",
            "Blink forward, rending everything you pass through."),

    // ---- Multi-ability soul ----
    SOVEREIGN("sovereign", "Sovereign Soul", TextColor.color(0xD05CFF), true, true, "Soul Mastery",
            "A mythic soul wielding FOUR devastating powers.");

    private final String key;
    private final String displayName;
    private final TextColor color;
    private final boolean ability;
    private final boolean multi;
    private final String powerName;
    private final String powerDescription;

    /**
     * Keeps the single-ability declarations short by supplying false for multi.
     */
    SoulType(String key, String displayName, TextColor color, boolean ability, String powerName, String powerDescription) {
        this(key, displayName, color, ability, false, powerName, powerDescription);
    }

    /**
     * Holds the full argument list; SOVEREIGN calls it directly with both ability and multi set to
     * true.
     */
    SoulType(String key, String displayName, TextColor color, boolean ability, boolean multi, String powerName,
             String powerDescription) {
        this.key = key;
        this.displayName = displayName;
        this.color = color;
        this.ability = ability;
        this.multi = multi;
        this.powerName = powerName;
        this.powerDescription = powerDescription;
    }

    public String key() { return key; }
    public String displayName() { return displayName; }
    public TextColor color() { return color; }
    public boolean hasAbility() { return ability; }
    /** True for multi-ability souls. */
    public boolean isMulti() { return multi; }
    public String powerName() { return powerName; }
    public String powerDescription() { return powerDescription; }
    /** Model data value: ordinal + 1. */
    public int modelData() { return ordinal() + 1; }

    /**
     * Accepts either the lowercase key or the constant name, ignoring case, so "void", "Void" and
     * "VOID" all return VOID; constants are checked in declaration order, and the first match
     * wins.
     */
    public static SoulType byKey(String key) {
        if (key == null) return null;
        for (SoulType t : values()) {
            if (t.key.equalsIgnoreCase(key) || t.name().equalsIgnoreCase(key)) return t;
        }
        // Reached when no constant matches; a null key also returns null, so callers must handle a
        // null result.
        return null;
    }
}
