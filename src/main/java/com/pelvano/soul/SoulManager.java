/*
 * Keeps each player's soul record (type, integrity out of MAX_INTEGRITY, lost flag, last regen
 * time) in memory, writes it to data.yml, and turns it into gameplay: a tagged soul item, a
 * max-health modifier, timed abilities and passive effects. Join, respawn, feeding, rerolls, regen
 * ticks and admin calls change the record and then call applyMaxHealth and rewriteSoulItem, with
 * most of them also calling save. Death only updates and saves the record, leaving health and item
 * to onRespawn. Active abilities enter through activateAbility, which sends lost souls to Ghost
 * Form, Sovereigns to castSovereign and the rest to a per-type power gated by a per-player
 * cooldown map keyed by the strings abilityKey returns. Cooldowns, ghost state, spirit packs and
 * Sovereign slots live only in memory; scheduled tasks end spirit packs and Ghost Form later.
 */
package com.pelvano.soul;

import com.pelvano.Keys;
import com.pelvano.SoulboundPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class SoulManager {

    /**
     * Number of integrity stages; a record at this value is whole, and the integrity bar, the
     * health penalty and regen all count against it.
     */
    public static final int MAX_INTEGRITY = 8;
    /** Sovereign power names, for chat + lore (index 0-3 = key "sovereign-1".."sovereign-4"). */
    public static final String[] SOVEREIGN_POWERS = {"Soul Seekers", "Dominion", "Soul Nova", "Ascendance"};
    /**
     * Parallel to SOVEREIGN_POWERS: entry i describes power i + 1 and is paired with it only in
     * the Sovereign item lore.
     */
    private static final String[] SOVEREIGN_DESCS = {
            "3 homing spirit bolts hunt your enemies",
            "drag nearby enemies to you and slow them",
            "a devastating soulburst around you",
            "6s of strength, speed, resistance + mending"};

    /**
     * Source of the config, the data folder and the scheduler used by the delayed spirit and ghost
     * tasks.
     */
    private final SoulboundPlugin plugin;
    /**
     * Every loaded or created soul record, keyed by player UUID; the only map that save() writes
     * out.
     */
    private final Map<UUID, SoulData> souls = new ConcurrentHashMap<>();
    /**
     * Per player, ability key to the epoch millisecond when that cooldown ends; entries are
     * overwritten, never removed, and do not survive a restart.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();
    /**
     * Players currently in Ghost Form; added in activateGhost and removed only by endGhost, which
     * uses the removal result to run its backlash once.
     */
    private final Set<UUID> ghosting = ConcurrentHashMap.newKeySet();
    /**
     * Owner UUID to the wolf UUIDs of that owner's latest summon; the list instance itself serves
     * as the identity of the pack for the scheduled despawn.
     */
    private final Map<UUID, List<UUID>> spirits = new ConcurrentHashMap<>();
    /** Which sovereign power index (1-4) each player has currently selected. */
    private final Map<UUID, Integer> sovereignSlots = new ConcurrentHashMap<>();
    /**
     * Fixed at construction; load and save both read and write this one file.
     */
    private final File dataFile;
    /**
     * Shared by soul rolls, reroll chances and spirit spawn offsets.
     */
    private final Random random = new Random();

    /**
     * Only fixes the data.yml path inside the plugin folder; nothing is read until load() is
     * called.
     */
    public SoulManager(SoulboundPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
    }

    // ===== config helpers ================================================

    /** Max health removed per missing integrity stage, read live from config. */
    public double healthPerStage() {
        // Read on every call, so a config reload changes the penalty the next time applyMaxHealth
        // runs; the default 1.0 HP is half a heart per stage.
        return plugin.getConfig().getDouble("health-per-stage-hp", 1.0);
    }

    /**
     * Thin wrappers so each tuning value is read from the live config, with the given default when
     * the path is missing.
     */
    private int cfgInt(String path, int def) { return plugin.getConfig().getInt(path, def); }
    private long cfgLong(String path, long def) { return plugin.getConfig().getLong(path, def); }
    private double cfgDouble(String path, double def) { return plugin.getConfig().getDouble(path, def); }
    private boolean cfgBool(String path, boolean def) { return plugin.getConfig().getBoolean(path, def); }

    /** Sends one line of themed chat to a player. */
    public void send(Player p, String text, NamedTextColor color) {
        // Prefixes every message with a light-purple star so all plugin chat shares one look.
        p.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE).append(Component.text(text, color)));
    }

    // ===== persistence ====================================================

    public void load() {
        // No file means a first start; souls stays empty and records are created on join.
        if (!dataFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection sec = cfg.getConfigurationSection("players");
        // A file without a players section loads nothing.
        if (sec == null) return;
        // getKeys(false) gives only the direct children, one per stored UUID.
        for (String id : sec.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(id);
                // The stored type string is looked up through SoulType.byKey; a null result falls
                // back to SPIRIT so the entry still loads.
                SoulType type = SoulType.byKey(sec.getString(id + ".soul", "SPIRIT"));
                if (type == null) type = SoulType.SPIRIT;
                SoulData d = new SoulData(uuid, type);
                // Missing fields default to a whole, unlost soul.
                d.setIntegrity(sec.getInt(id + ".integrity", MAX_INTEGRITY));
                d.setLost(sec.getBoolean(id + ".lost", false));
                // Defaulting last-regen to now means a record without it waits a full regen
                // interval before mending.
                d.setLastRegenMillis(sec.getLong(id + ".last-regen", System.currentTimeMillis()));
                souls.put(uuid, d);
            } catch (IllegalArgumentException ignored) {
                // skip entries with unparseable UUIDs
                plugin.getLogger().warning("Skipping invalid UUID in data.yml: " + id);
            }
        }
        // Counts everything in souls after the loop, including any records that were already in
        // the map.
        plugin.getLogger().info("Loaded " + souls.size() + " soul record(s).");
    }

    public void save() {
        // Builds a fresh document from the in-memory map, so the file is fully rewritten each time
        // and a record absent from souls disappears from it.
        YamlConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<UUID, SoulData> e : souls.entrySet()) {
            String path = "players." + e.getKey();
            // The type is written as its enum name under players.<uuid>, beside integrity, lost
            // and last-regen, the same paths load reads.
            cfg.set(path + ".soul", e.getValue().getType().name());
            cfg.set(path + ".integrity", e.getValue().getIntegrity());
            cfg.set(path + ".lost", e.getValue().isLost());
            cfg.set(path + ".last-regen", e.getValue().getLastRegenMillis());
        }
        try {
            // Creates the plugin folder on first save; a failed write is only logged and the
            // in-memory records stay as they are.
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            cfg.save(dataFile);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save data.yml: " + ex.getMessage());
        }
    }

    public SoulData getData(Player p) {
        // Returns null for a player with no record, so callers must check before use.
        return souls.get(p.getUniqueId());
    }

    public boolean isGhosting(UUID uuid) {
        return ghosting.contains(uuid);
    }

    /** The effective ability/cooldown key for a player: Sovereigns use a per-slot key. */
    public String abilityKey(Player p, SoulData d) {
        // Lost souls share the single ghost key whatever their type, so the Ghost Form cooldown is
        // the same for all of them.
        if (d.isLost()) return "ghost";
        // Example: a Sovereign on slot 3 gets sovereign-3, the same key castSovereign and
        // cooldownTotalSeconds use.
        if (d.getType() == SoulType.SOVEREIGN) return "sovereign-" + getSlot(p);
        return d.getType().key();
    }

    /** Current sovereign power slot for a player, 1-4. */
    public int getSlot(Player p) {
        // Clamps the stored value to 1..4 and defaults to 1 for a player who never cycled.
        return Math.min(4, Math.max(1, sovereignSlots.getOrDefault(p.getUniqueId(), 1)));
    }

    /** Sovereigns cycle their active power; other souls are ignored. */
    public void cycleSlot(Player p) {
        SoulData d = souls.get(p.getUniqueId());
        // Only unlost Sovereigns have slots; anyone else is ignored without a message.
        if (d == null || d.isLost() || d.getType() != SoulType.SOVEREIGN) return;
        // Wraps around: slot 4 gives 4 % 4 + 1 = 1, slot 2 gives 3.
        int slot = getSlot(p) % 4 + 1;
        sovereignSlots.put(p.getUniqueId(), slot);
        // SOVEREIGN_POWERS is zero-based, hence slot - 1.
        send(p, "Power " + slot + "/4: " + SOVEREIGN_POWERS[slot - 1], NamedTextColor.LIGHT_PURPLE);
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.6f, 1.4f);
    }

    /**
     * Draws uniformly from all types until it hits one that is neither SOVEREIGN nor exclude, so a
     * Sovereign can only come from the separate chance in attemptReroll or from adminSetSoul; the
     * loop ends only once such a type is drawn.
     */
    private SoulType randomSoulType(SoulType exclude) {
        SoulType[] values = SoulType.values();
        SoulType pick;
        do {
            pick = values[random.nextInt(values.length)];
        } while (pick == SoulType.SOVEREIGN || (exclude != null && pick == exclude));
        return pick;
    }

    // ===== join / respawn ====================================================

    public void onJoin(Player p) {
        // A first join rolls a random non-Sovereign type and saves at once, so the record is on
        // disk before the welcome ceremony plays.
        SoulData d = souls.get(p.getUniqueId());
        if (d == null) {
            d = new SoulData(p.getUniqueId(), randomSoulType(null));
            souls.put(p.getUniqueId(), d);
            save();
            welcomeSoul(p, d);
        }
        // Runs on every join: transient attribute modifiers are not stored with the player, so the
        // health penalty has to be re-added each session, and the soul item is rebuilt from the
        // record.
        applyMaxHealth(p, d);
        rewriteSoulItem(p, d);
    }

    public void onRespawn(Player p) {
        SoulData d = souls.get(p.getUniqueId());
        // Players without a record are left alone; for the rest, the integrity lost in handleDeath
        // reaches max health and the item here.
        if (d == null) return;
        applyMaxHealth(p, d);
        rewriteSoulItem(p, d);
    }

    // ===== chat blocks ========================================================

    /** The first-ever soul bind: a full ceremony of chat + a subtle title. */
    private void welcomeSoul(Player p, SoulData d) {
        // Only called for a brand-new record from onJoin; the blank lines before and after set the
        // block apart in chat.
        SoulType t = d.getType();
        p.sendMessage(Component.empty());
        send(p, "Something ancient stirs within you...", NamedTextColor.LIGHT_PURPLE);
        p.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                .append(Component.text("Your soul: ", NamedTextColor.GRAY))
                .append(Component.text(t.displayName(), t.color()).decoration(TextDecoration.BOLD, true)));
        p.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                .append(Component.text("Power: ", NamedTextColor.GOLD))
                .append(Component.text(t.powerName() + " - ", NamedTextColor.LIGHT_PURPLE))
                .append(Component.text(t.powerDescription(), NamedTextColor.GRAY)));
        send(p, "Guard it well. Every death cracks it. Hold it and Sneak + Right-Click to call its power.",
                NamedTextColor.DARK_GRAY);
        p.sendMessage(Component.empty());
        p.playSound(p.getLocation(), Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 0.5f, 1.8f);
        p.showTitle(Title.title(
                Component.text(t.displayName(), t.color()).decoration(TextDecoration.BOLD, true),
                Component.text("has bound itself to you", NamedTextColor.GRAY)));
    }

    private Component integrityLine(SoulData d) {
        StringBuilder bar = new StringBuilder();
        // One cell per stage, filled for stages below the current integrity and empty after.
        // Example: integrity 3 gives three filled cells then five empty ones, followed by 3/8.
        for (int i = 0; i < MAX_INTEGRITY; i++) bar.append(i < d.getIntegrity() ? '▰' : '▱');
        return Component.text("Integrity: ", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)
                .append(Component.text(bar.toString(), d.getIntegrity() > 2
                        ? NamedTextColor.LIGHT_PURPLE : NamedTextColor.RED))
                .append(Component.text(" " + d.getIntegrity() + "/" + MAX_INTEGRITY, NamedTextColor.DARK_GRAY));
    }

    private Component powerLine(String power) {
        // Item names and lore render italic by default, so italic is switched off explicitly here
        // as on every lore line below.
        return Component.text("Power: ", NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false)
                .append(Component.text(power, NamedTextColor.LIGHT_PURPLE));
    }

    // ===== item builders =======================================================

    public ItemStack buildSoulItem(Player p, SoulData d) {
        // Lost souls use a different material and model data 99, so a lost crystal has its own
        // look whatever its stored type.
        ItemStack item = new ItemStack(d.isLost() ? Material.QUARTZ : Material.ECHO_SHARD);
        ItemMeta meta = item.getItemMeta();
        List<Component> lore = new ArrayList<>();
        if (d.isLost()) {
            meta.displayName(Component.text("Lost Soul", NamedTextColor.GRAY)
                    .decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false));
            lore.add(Component.text("A hollow, faded crystal.", NamedTextColor.DARK_GRAY)
                    .decoration(TextDecoration.ITALIC, false));
            lore.add(integrityLine(d));
            lore.add(Component.empty());
            lore.add(powerLine("Ghost Form"));
            lore.add(Component.text("2s untouchable & invisible - costs 2 hearts.", NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, false));
            lore.add(Component.text("Sneak + Right-Click to unleash.", NamedTextColor.DARK_PURPLE)
                    .decoration(TextDecoration.ITALIC, false));
            lore.add(Component.empty());
            lore.add(Component.text("Feed Soul Fragments to restore its light.", NamedTextColor.DARK_GRAY)
                    .decoration(TextDecoration.ITALIC, false));
            lore.add(Component.text("Or gamble an Empty Soul to be reborn.", NamedTextColor.DARK_GRAY)
                    .decoration(TextDecoration.ITALIC, false));
            meta.setCustomModelData(99);
        } else {
            SoulType t = d.getType();
            meta.displayName(Component.text(t.displayName(), t.color())
                    .decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false));
            // The player's name is baked in at build time; a rename only shows after the next
            // rewrite.
            lore.add(Component.text("A living soul, bound to " + p.getName() + ".", NamedTextColor.DARK_GRAY)
                    .decoration(TextDecoration.ITALIC, false));
            lore.add(integrityLine(d));
            lore.add(Component.empty());
            lore.add(powerLine(t.powerName()));
            // Multi-power types list all four Sovereign powers and both controls instead of a
            // single description.
            if (t.isMulti()) {
                for (int i = 0; i < 4; i++) {
                    lore.add(Component.text(" " + (i + 1) + ". " + SOVEREIGN_POWERS[i] + ": " + SOVEREIGN_DESCS[i], NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false));
                }
                lore.add(Component.text("Sneak + Right-Click: cast", NamedTextColor.DARK_PURPLE)
                        .decoration(TextDecoration.ITALIC, false));
                lore.add(Component.text("Sneak + Left-Click: switch power", NamedTextColor.DARK_PURPLE)
                        .decoration(TextDecoration.ITALIC, false));
            } else {
                lore.add(Component.text(t.powerDescription(), NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, false));
                // Types without an active ability say the power is always on instead of giving the
                // cast control.
                lore.add(Component.text(t.hasAbility() ? "Sneak + Right-Click to unleash." : "This power is always active.",
                                NamedTextColor.DARK_PURPLE)
                        .decoration(TextDecoration.ITALIC, false));
            }
            meta.setCustomModelData(t.modelData());
        }
        meta.lore(lore);
        // Every soul item glints, lost or not.
        meta.setEnchantmentGlintOverride(true);
        // Both tags are written for lost and living souls; isAnySoul looks only at SOUL_TYPE and
        // isOwnSoul compares SOUL_OWNER with the player's UUID, so these lines decide how soul
        // items are recognised.
        meta.getPersistentDataContainer().set(Keys.SOUL_TYPE, PersistentDataType.STRING, d.getType().name());
        meta.getPersistentDataContainer().set(Keys.SOUL_OWNER, PersistentDataType.STRING, p.getUniqueId().toString());
        item.setItemMeta(meta);
        return item;
    }

    public ItemStack buildFragment() {
        ItemStack item = new ItemStack(Material.AMETHYST_SHARD);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Soul Fragment", NamedTextColor.LIGHT_PURPLE)
                .decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("A splinter torn from a broken soul.", NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("Right-click to feed it to your soul.", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("Eight can forge an Empty Soul.", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        meta.setCustomModelData(50);
        // Identity rests on this FRAGMENT byte tag, not on name or material, so a plain amethyst
        // shard is never taken for a fragment.
        meta.getPersistentDataContainer().set(Keys.FRAGMENT, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public ItemStack buildEmptySoul() {
        ItemStack item = new ItemStack(Material.GHAST_TEAR);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Empty Soul", NamedTextColor.WHITE)
                .decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("A hollow vessel, aching for an echo.", NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("Hold it with your Lost Soul and right-click", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("to gamble for rebirth. It may shatter.", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        meta.setCustomModelData(51);
        meta.setEnchantmentGlintOverride(true);
        // As with fragments, isEmptySoul looks only for this EMPTY_SOUL tag.
        meta.getPersistentDataContainer().set(Keys.EMPTY_SOUL, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private void giveOrDrop(Player p, ItemStack item) {
        // addItem returns whatever did not fit; each leftover stack drops at the player's feet, so
        // a full inventory loses nothing.
        Map<Integer, ItemStack> left = p.getInventory().addItem(item);
        left.values().forEach(it -> p.getWorld().dropItemNaturally(p.getLocation(), it));
    }

    public void giveFragments(Player p, int amount) {
        ItemStack fragment = buildFragment();
        // Negative amounts count as zero and give nothing.
        int remaining = Math.max(0, amount);
        // Splits into stacks of at most 64: 130 fragments become 64, 64 and 2.
        while (remaining > 0) {
            // Clones the template so each stack is its own ItemStack with its own amount.
            ItemStack stack = fragment.clone();
            stack.setAmount(Math.min(64, remaining));
            remaining -= stack.getAmount();
            giveOrDrop(p, stack);
        }
    }

    public void giveEmptySouls(Player p, int amount) {
        ItemStack empty = buildEmptySoul();
        // Same stack splitting as giveFragments, using the Empty Soul template.
        int remaining = Math.max(0, amount);
        while (remaining > 0) {
            ItemStack stack = empty.clone();
            stack.setAmount(Math.min(64, remaining));
            remaining -= stack.getAmount();
            giveOrDrop(p, stack);
        }
    }

    /** Replaces the player's first own soul item with a fresh copy; other soul items are removed. */
    public void rewriteSoulItem(Player p, SoulData d) {
        // Built once and placed into at most one slot.
        ItemStack fresh = buildSoulItem(p, d);
        PlayerInventory inv = p.getInventory();
        boolean placed = false;
        // Scans every slot in index order, so the own soul with the lowest slot number is the one
        // replaced.
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack it = inv.getItem(i);
            if (!isAnySoul(it)) continue;
            // Once placed is true, even further copies of the player's own soul are cleared,
            // leaving exactly one soul item from this scan.
            if (!placed && isOwnSoul(it, p)) {
                inv.setItem(i, fresh);
                placed = true;
            } else {
                inv.setItem(i, null); // foreign/stale soul copies are reclaimed
            }
        }
        // With no own soul found, for example after it was dropped or stored away, a fresh one is
        // given or dropped.
        if (!placed) giveOrDrop(p, fresh);
    }

    // ===== item queries =====================================================

    public boolean isAnySoul(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        // Only the SOUL_TYPE tag counts; owner and material are not checked here.
        return item.getItemMeta().getPersistentDataContainer().has(Keys.SOUL_TYPE, PersistentDataType.STRING);
    }

    public boolean isOwnSoul(ItemStack item, Player p) {
        if (!isAnySoul(item)) return false;
        String owner = item.getItemMeta().getPersistentDataContainer().get(Keys.SOUL_OWNER, PersistentDataType.STRING);
        // A missing owner tag reads as null and fails the equals, so an untagged soul is never the
        // player's own.
        return p.getUniqueId().toString().equals(owner);
    }

    public boolean isFragment(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(Keys.FRAGMENT, PersistentDataType.BYTE);
    }

    public boolean isEmptySoul(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(Keys.EMPTY_SOUL, PersistentDataType.BYTE);
    }

    public boolean isOwnSpirit(Entity e, Player p) {
        // Works for any entity; one without the tag never matches, which lets every ability filter
        // call it on all nearby entities.
        String owner = e.getPersistentDataContainer().get(Keys.SPIRIT_OWNER, PersistentDataType.STRING);
        return p.getUniqueId().toString().equals(owner);
    }

    // ===== health scaling ======================================================

    public void applyMaxHealth(Player p, SoulData d) {
        AttributeInstance attr = p.getAttribute(Attribute.MAX_HEALTH);
        if (attr == null) return;
        // Iterates a copy so removal does not disturb the loop; dropping the previous HEALTH_MOD
        // first keeps repeated calls from stacking.
        for (AttributeModifier m : new ArrayList<>(attr.getModifiers())) {
            if (m.getKey().equals(Keys.HEALTH_MOD)) attr.removeModifier(m);
        }
        // The Ironclad bonus applies only while the soul is not lost.
        double bonus = (d.getType() == SoulType.IRONCLAD && !d.isLost())
                ? cfgDouble("ironclad-bonus-hp", 4.0) : 0.0;
        // Each missing stage removes healthPerStage. With base 20: integrity 5 at 1.0 per stage
        // gives -3 and 17 max; an Ironclad at 5 gets 4 - 3 = +1 and 21. Integrity 0 at 3.0 per
        // stage gives -24, raised by the floor to -18 for a 2 HP total.
        double delta = bonus - (MAX_INTEGRITY - d.getIntegrity()) * healthPerStage();
        // never let total base health drop below 2 (1 heart)
        if (attr.getBaseValue() + delta < 2.0) delta = 2.0 - attr.getBaseValue();
        // A near-zero delta adds no modifier, so a whole non-Ironclad soul runs on plain base
        // health.
        if (Math.abs(delta) > 1.0E-3) {
            attr.addTransientModifier(new AttributeModifier(Keys.HEALTH_MOD, delta,
                    AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
        }
        // Current health above the new maximum is cut down to it, for example when a stage is lost
        // at full health.
        double max = attr.getValue();
        if (p.getHealth() > max) p.setHealth(max);
    }

    // ===== death / integrity ====================================================

    public void handleDeath(Player victim) {
        SoulData d = souls.get(victim.getUniqueId());
        // No record, no change and no save.
        if (d == null) return;

        // Integrity stops at 0; further deaths of a lost soul only show the void message.
        if (d.getIntegrity() > 0) d.setIntegrity(d.getIntegrity() - 1);

        // Reaching 0 flips an unlost record to lost; health and item are left for onRespawn to
        // update.
        if (d.getIntegrity() == 0 && !d.isLost()) {
            d.setLost(true);
            send(victim, "Your soul has gone dark...", NamedTextColor.DARK_GRAY);
            victim.sendMessage(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                    .append(Component.text("It is now a ", NamedTextColor.GRAY))
                    .append(Component.text("Lost Soul", NamedTextColor.WHITE).decoration(TextDecoration.BOLD, true))
                    .append(Component.text(". Feed it fragments - or gamble an Empty Soul for rebirth.", NamedTextColor.GRAY)));
            victim.playSound(victim.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.6f, 0.7f);
            victim.showTitle(Title.title(
                    Component.text("LOST SOUL", NamedTextColor.GRAY).decoration(TextDecoration.BOLD, true),
                    Component.text("your soul has gone dark...", NamedTextColor.DARK_GRAY)));
        } else if (!d.isLost()) {
            send(victim, "Your soul cracks... (" + d.getIntegrity() + "/" + MAX_INTEGRITY + ")", NamedTextColor.RED);
            victim.playSound(victim.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_BREAK, 1.0f, 0.6f);
        } else {
            send(victim, "The void takes a little more of you.", NamedTextColor.DARK_GRAY);
        }
        // Saved on every death of a player with a record, even when a lost soul at 0 did not
        // change.
        save();
    }

    // ===== active abilities =======================================================

    /** Sneak + Right-Click while holding the soul item. */
    public void activateAbility(Player p) {
        SoulData d = souls.get(p.getUniqueId());
        if (d == null) { send(p, "You have no soul.", NamedTextColor.GRAY); return; }
        // Lost souls always cast Ghost Form whatever their type.
        if (d.isLost()) { activateGhost(p); return; }
        // A ghosting player who is no longer lost, for example fed back to full mid-ghost, gets no
        // ability until endGhost clears the flag.
        if (ghosting.contains(p.getUniqueId())) return;

        SoulType t = d.getType();
        switch (t) {
            case SPIRIT -> {
                if (tryCooldown(p, t)) summonSpirits(p);
            }
            case STORM -> {
                // Targets are found before the cooldown is taken, so a cast with nobody in range
                // costs nothing.
                List<LivingEntity> targets = stormTargets(p);
                if (targets.isEmpty()) { send(p, "No enemies close enough to smite.", NamedTextColor.GRAY); return; }
                if (!tryCooldown(p, t)) return;
                // One lightning strike at each target's location.
                for (LivingEntity le : targets) p.getWorld().strikeLightning(le.getLocation());
                p.playSound(p.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 1.2f);
                send(p, "The skies answer your call!", NamedTextColor.YELLOW);
            }
            case SHADOW -> {
                if (tryCooldown(p, t)) shadowVeil(p);
            }
            case GUARDIAN -> {
                if (tryCooldown(p, t)) guardianBulwark(p);
            }
            case RADIANT -> {
                if (tryCooldown(p, t)) radiantMend(p);
            }
            case INFERNO -> {
                if (tryCooldown(p, t)) meteorVolley(p);
            }
            case QUAKE -> {
                if (tryCooldown(p, t)) seismicSlam(p);
            }
            case GALE -> {
                if (tryCooldown(p, t)) tempestBurst(p);
            }
            case VOID -> {
                Location dest = findVoidDest(p); // target check is free (no cooldown cast)
                if (dest == null) { send(p, "The void finds no purchase there.", NamedTextColor.RED); return; }
                // Only a found landing spot reaches tryCooldown.
                if (tryCooldown(p, t)) voidlash(p, dest);
            }
            // Sovereign casts use per-slot keys and so manage their own cooldown instead of
            // tryCooldown.
            case SOVEREIGN -> castSovereign(p);
            // Passive types only get a reminder; their effects come from tickPassives or
            // elsewhere.
            case BLAZE, SWIFT, IRONCLAD, VENOM, FROST ->
                    send(p, "Your " + t.displayName() + " is passive - it is always with you.", NamedTextColor.GRAY);
            default -> { }
        }
    }

    /** Built-in cooldown in seconds when the cooldowns config does not set one. */
    private long defaultCooldown(SoulType t) {
        // Values are seconds; cooldownTotalSeconds reuses them so a displayed total agrees with
        // what tryCooldown sets.
        return switch (t) {
            case SPIRIT -> 60;
            case STORM -> 90;
            case SHADOW -> 75;
            case GUARDIAN -> 90;
            case RADIANT -> 120;
            case INFERNO -> 45;
            case QUAKE -> 75;
            case GALE -> 60;
            case VOID -> 90;
            default -> 60;
        };
    }

    /** Checks + sets an ability cooldown, notifying the player. Returns true if it may proceed. */
    private boolean tryCooldown(Player p, SoulType t) {
        // Uses the plain type key, which matches abilityKey for unlost, non-Sovereign souls.
        String key = t.key();
        if (onCooldown(p.getUniqueId(), key)) {
            send(p, "Your soul is recovering... (" + cooldownRemainingSeconds(p.getUniqueId(), key) + "s)",
                    NamedTextColor.RED);
            return false;
        }
        // The cooldown starts before the ability runs; cooldowns.<key> in the config overrides the
        // built-in seconds.
        setCooldown(p.getUniqueId(), key, cfgLong("cooldowns." + key, defaultCooldown(t)));
        return true;
    }

    public boolean onCooldown(UUID uuid, String key) {
        Map<String, Long> map = cooldowns.get(uuid);
        Long until = map == null ? null : map.get(key);
        // An expired entry stays in the map but reads as free once its end time has passed.
        return until != null && until > System.currentTimeMillis();
    }

    public long cooldownRemainingSeconds(UUID uuid, String key) {
        Map<String, Long> map = cooldowns.get(uuid);
        Long until = map == null ? null : map.get(key);
        if (until == null) return 0;
        // Rounds up to whole seconds: 1,500 ms left gives (1500 + 999) / 1000 = 2, 1 ms gives 1;
        // an end in the past or no entry gives 0.
        return Math.max(0, (until - System.currentTimeMillis() + 999) / 1000);
    }

    private void setCooldown(UUID uuid, String key, long seconds) {
        // Stores an absolute end time: 90 seconds becomes now + 90,000 ms; the inner map is
        // created on first use.
        cooldowns.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>())
                .put(key, System.currentTimeMillis() + seconds * 1000L);
    }

    // --- Spirit ------------------------------------------------------------

    private void summonSpirits(Player p) {
        // Clears any earlier pack first so this map never tracks two packs for one player.
        despawnSpirits(p);
        World world = p.getWorld();
        int count = cfgInt("spirit.count", 2);
        double hp = cfgDouble("spirit.health-hp", 8.0);
        // Seconds to ticks at 20 per second: the default 60 s gives 1,200 ticks.
        long lifeTicks = cfgLong("spirit.lifespan-seconds", 60L) * 20L;

        List<UUID> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each wolf lands within one block of the player on both horizontal axes, 0.2 above.
            Wolf wolf = (Wolf) world.spawnEntity(
                    p.getLocation().add(random.nextDouble() * 2 - 1, 0.2, random.nextDouble() * 2 - 1),
                    EntityType.WOLF);
            // Tamed and owned by the player so the wolves follow and fight for them like normal
            // pets.
            wolf.setTamed(true);
            wolf.setOwner(p);
            wolf.setAdult();
            AttributeInstance attr = wolf.getAttribute(Attribute.MAX_HEALTH);
            // Base max health is set before health, since health cannot be set above the current
            // maximum.
            if (attr != null) attr.setBaseValue(hp);
            wolf.setHealth(hp);
            wolf.setGlowing(true);
            wolf.customName(Component.text("✦ Spirit", NamedTextColor.LIGHT_PURPLE)
                    .decoration(TextDecoration.ITALIC, false));
            wolf.setCustomNameVisible(true);
            // Not removed when the owner walks away, so a pack stays until despawned or killed.
            wolf.setRemoveWhenFarAway(false);
            // The owner tag lets every ability filter spare these wolves.
            wolf.getPersistentDataContainer().set(Keys.SPIRIT_OWNER, PersistentDataType.STRING, p.getUniqueId().toString());
            ids.add(wolf.getUniqueId());
            world.spawnParticle(Particle.SOUL, wolf.getLocation().add(0, 0.5, 0), 30, 0.3, 0.5, 0.3, 0.02);
        }
        spirits.put(p.getUniqueId(), ids);
        // The despawn removes only this pack; a later summon's pack keeps its own lifespan.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Compares list identity, not contents: a newer summon puts a new list, so this older
            // task finds a different instance and does nothing.
            if (spirits.get(p.getUniqueId()) == ids) despawnSpirits(p);
        }, Math.max(20L, lifeTicks));
        p.playSound(p.getLocation(), Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 0.6f, 1.6f);
        send(p, "Spirits rise from the void to guard you...", NamedTextColor.LIGHT_PURPLE);
    }

    public void despawnSpirits(Player p) {
        // Removing the entry first means the scheduled despawn for this pack later finds no match
        // and skips.
        List<UUID> ids = spirits.remove(p.getUniqueId());
        if (ids == null) return;
        for (UUID id : ids) {
            // Wolves that are gone or in unloaded chunks are not found or not valid and are
            // skipped.
            Entity e = Bukkit.getEntity(id);
            if (e != null && e.isValid()) {
                e.getWorld().spawnParticle(Particle.SCULK_SOUL, e.getLocation(), 15, 0.3, 0.5, 0.3, 0.02);
                e.remove();
            }
        }
    }

    public void despawnAllSpirits() {
        // Iterates a copy of the owners so entries can be removed in the loop; every entity still
        // found is removed without effects.
        for (UUID owner : new ArrayList<>(spirits.keySet())) {
            List<UUID> ids = spirits.remove(owner);
            if (ids == null) continue;
            for (UUID id : ids) {
                Entity e = Bukkit.getEntity(id);
                if (e != null) e.remove();
            }
        }
    }

    // --- Storm ---------------------------------------------------------------

    private List<LivingEntity> stormTargets(Player p) {
        double r = cfgDouble("storm-radius", 8.0);
        int max = cfgInt("storm-max-targets", 5);
        List<LivingEntity> out = new ArrayList<>();
        // Searches a cube of half-size r around the player and takes the first max matches in the
        // order returned, not the nearest.
        for (Entity e : p.getNearbyEntities(r, r, r)) {
            if (!(e instanceof LivingEntity le) || e.equals(p)) continue;
            // Armor stands and the caster's own spirits are never struck.
            if (e instanceof ArmorStand || isOwnSpirit(e, p)) continue;
            out.add(le);
            if (out.size() >= max) break;
        }
        return out;
    }

    // --- Shadow / Guardian / Radiant / Inferno ---------------------------------

    private void shadowVeil(Player p) {
        // Duration in ticks; amplifier 1 is Speed II, and the three false flags hide ambient
        // styling, particles and icon.
        int ticks = cfgInt("shadow.duration-seconds", 5) * 20;
        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, ticks, 0, false, false, false));
        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, ticks, 1, false, false, false));
        p.getWorld().spawnParticle(Particle.LARGE_SMOKE, p.getLocation(), 25, 0.3, 0.6, 0.3, 0.02);
        p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 0.8f);
        send(p, "You melt into the shadows...", NamedTextColor.DARK_PURPLE);
    }

    private void guardianBulwark(Player p) {
        int ticks = cfgInt("guardian.duration-seconds", 10) * 20;
        // Amplifiers are zero-based: the default 2 gives Absorption III and 0 gives Resistance I.
        p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, ticks, cfgInt("guardian.absorption-amplifier", 2), false, false, false));
        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, ticks, cfgInt("guardian.resistance-amplifier", 0), false, false, false));
        p.playSound(p.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.9f, 1.0f);
        send(p, "A golden aegis surrounds you!", NamedTextColor.GOLD);
    }

    private void radiantMend(Player p) {
        AttributeInstance attr = p.getAttribute(Attribute.MAX_HEALTH);
        // Heals up to the attribute maximum, or 20 if the attribute is missing: 15 of 20 plus 6
        // gives 20.
        double max = (attr != null) ? attr.getValue() : 20.0;
        p.setHealth(Math.min(max, p.getHealth() + cfgDouble("radiant.heal-hp", 6.0)));
        // Iterates a copy so removing effects does not disturb the loop.
        for (PotionEffect eff : new ArrayList<>(p.getActivePotionEffects())) {
            // Only harmful effects go; beneficial and neutral ones stay.
            if (eff.getType().getEffectCategory() == PotionEffectType.Category.HARMFUL) {
                p.removePotionEffect(eff.getType());
            }
        }
        p.getWorld().spawnParticle(Particle.HEART, p.getLocation().add(0, 1, 0), 8, 0.4, 0.5, 0.4, 0.02);
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.4f);
        send(p, "Radiant light knits your wounds.", NamedTextColor.YELLOW);
    }

    private void meteorVolley(Player p) {
        World world = p.getWorld();
        Vector dir = p.getLocation().getDirection().normalize();
        // Three fireballs: straight ahead, then 12 degrees to either side around the vertical
        // axis.
        for (int i = 0; i < 3; i++) {
            SmallFireball fireball = p.launchProjectile(SmallFireball.class);
            Vector v = dir.clone();
            if (i == 1) v.rotateAroundY(Math.toRadians(12));
            if (i == 2) v.rotateAroundY(Math.toRadians(-12));
            // Replaces the launch velocity with the unit direction times 1.5.
            fireball.setVelocity(v.multiply(1.5));
        }
        world.spawnParticle(Particle.FLAME, p.getLocation().add(0, 1.4, 0), 30, 0.3, 0.3, 0.3, 0.05);
        p.playSound(p.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.9f);
        send(p, "Meteors answer your command!", NamedTextColor.GOLD);
    }

    // --- Quake ----------------------------------------------------------------

    private void seismicSlam(Player p) {
        World world = p.getWorld();
        Location c = p.getLocation();
        int hit = 0;
        // Half-extents 6, 3, 6 give a 12 x 6 x 12 box centred on the player.
        for (Entity e : p.getNearbyEntities(6, 3, 6)) {
            if (e instanceof LivingEntity le && !e.equals(p) && !(e instanceof ArmorStand) && !isOwnSpirit(e, p)) {
                // 6 HP is three hearts, credited to the caster.
                le.damage(6.0, p);
                // Only the vertical component changes, so each target keeps its horizontal motion
                // while thrown upward.
                le.setVelocity(le.getVelocity().setY(0.9));
                hit++;
            }
        }
        world.spawnParticle(Particle.EXPLOSION, c, 2, 0.2, 0.1, 0.2, 0);
        // The block below the feet; its block data gives the crumble particles their look, and air
        // is skipped.
        Block ground = c.clone().subtract(0, 1, 0).getBlock();
        if (!ground.getType().isAir()) {
            world.spawnParticle(Particle.BLOCK_CRUMBLE, c, 60, 2.6, 0.4, 2.6, ground.getBlockData());
        }
        p.playSound(c, Sound.BLOCK_ANVIL_LAND, 0.7f, 0.8f);
        // The hit count only changes the message.
        send(p, "The earth itself recoils..." + (hit == 0 ? " (no targets)" : ""), NamedTextColor.GOLD);
    }

    // --- Gale -------------------------------------------------------------------

    private void tempestBurst(Player p) {
        World world = p.getWorld();
        Vector dir = p.getLocation().getDirection();
        // Flattened to the horizontal plane; looking straight up or down leaves almost nothing, so
        // it falls back to +Z.
        dir.setY(0);
        if (dir.lengthSquared() < 1.0E-6) dir = new Vector(0, 0, 1);
        dir.normalize();
        Vector origin = p.getLocation().toVector();
        for (Entity e : p.getNearbyEntities(9, 4, 9)) {
            if (e.equals(p) || isOwnSpirit(e, p) || e instanceof ArmorStand) continue;
            // Offsets are flattened too, so height does not affect the cone test; an entity at the
            // player's exact spot has no direction and is skipped.
            Vector to = e.getLocation().toVector().subtract(origin);
            to.setY(0);
            if (to.lengthSquared() < 1.0E-6) continue;
            // Cone test: the cosine of the angle to the facing must exceed 0.35, about 69.5
            // degrees either side. An entity straight to the side (dot 0) is missed, one 45
            // degrees off (dot about 0.71) is hit.
            if (to.clone().normalize().dot(dir) > 0.35) {
                // Adds 1.9 along the facing to the current motion, then sets upward speed to 0.55;
                // non-living entities such as dropped items are pushed too but take no damage.
                e.setVelocity(e.getVelocity().add(dir.clone().multiply(1.9)).setY(0.55));
                if (e instanceof LivingEntity le) le.damage(2.0, p);
            }
        }
        // Six cloud puffs one block apart along the facing, 1.2 above the starting height.
        for (int i = 1; i <= 6; i++) {
            Vector pt = origin.clone().add(dir.clone().multiply(i));
            world.spawnParticle(Particle.CLOUD, pt.getX(), origin.getY() + 1.2, pt.getZ(), 6, 0.5, 0.3, 0.5, 0.02);
        }
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.3f);
        send(p, "A screaming gust erupts!", NamedTextColor.AQUA);
    }

    // --- Void --------------------------------------------------------------------

    /** Scans along the look direction for the farthest free landing spot (or null). */
    private Location findVoidDest(Player p) {
        Location from = p.getLocation();
        Vector dir = from.getDirection().normalize();
        // Tries 21 distances from 12 down to 2 in 0.5 steps and returns the first that passes, so
        // the farthest open spot wins.
        for (double d = 12.0; d >= 2.0; d -= 0.5) {
            Location cand = from.clone().add(dir.clone().multiply(d));
            // A spot is free when neither its block nor the one above is solid, room for feet and
            // head; only these two blocks are tested, not those between player and spot.
            if (!cand.getBlock().getType().isSolid() && !cand.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
                // The candidate is a clone of the player's location, so it keeps the same world
                // and facing.
                return cand;
            }
        }
        return null;
    }

    private void voidlash(Player p, Location dest) {
        Location from = p.getLocation();
        World world = p.getWorld();

        // Snipe anything that was sitting on the path.
        Vector a = from.toVector(), b = dest.toVector();
        // A 14 x 6 x 14 half-extent box covers the whole 12-block reach before the segment test
        // narrows it.
        for (Entity e : p.getNearbyEntities(14, 6, 14)) {
            if (e instanceof LivingEntity le && !e.equals(p) && !isOwnSpirit(e, p) && !(e instanceof ArmorStand)
                    && distPointToSegment(e.getLocation().toVector().add(new Vector(0, 1, 0)), a, b) < 2.3) {
                le.damage(5.0, p);
            }
        }
        // Tear trail along the path, then settle at the arrival position
        int steps = Math.max(1, (int) Math.ceil(from.distance(dest) * 3));
        for (int i = 0; i <= steps; i++) {
            Vector v = a.clone().add(b.clone().subtract(a).multiply((double) i / steps));
            world.spawnParticle(Particle.DRIPPING_OBSIDIAN_TEAR, v.getX(), v.getY() + 1, v.getZ(), 2, 0.05, 0.05, 0.05, 0);
        }

        // The arrival keeps the departure facing.
        dest.setYaw(from.getYaw());
        dest.setPitch(from.getPitch());
        // Damage is dealt before the teleport, using the path from where the player stood.
        p.teleport(dest);
        world.playSound(dest, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.6f);
        send(p, "You slip through the void...", NamedTextColor.DARK_PURPLE);
    }

    private double distPointToSegment(Vector point, Vector a, Vector b) {
        Vector ab = b.clone().subtract(a);
        double len2 = ab.lengthSquared();
        // A near-zero segment is treated as a single point.
        if (len2 < 1.0E-8) return point.distance(a);
        // t is the projection onto the segment, clamped to 0..1. Example: a (0,0,0), b (10,0,0),
        // point (4,2,0) gives t 0.4, closest (4,0,0), distance 2; point (-3,0,0) clamps to 0 and
        // gives 3.
        double t = Math.max(0, Math.min(1, point.clone().subtract(a).dot(ab) / len2));
        return point.distance(a.clone().add(ab.multiply(t)));
    }

    // --- Sovereign: cast slot 1-4 ---------------------------------------------

    private void castSovereign(Player p) {
        // Handles its own cooldown rather than tryCooldown because key and message depend on the
        // slot.
        int slot = getSlot(p);
        String key = "sovereign-" + slot;
        if (onCooldown(p.getUniqueId(), key)) {
            send(p, SOVEREIGN_POWERS[slot - 1] + " is recovering... ("
                    + cooldownRemainingSeconds(p.getUniqueId(), key) + "s)", NamedTextColor.RED);
            return;
        }
        // Soul Seekers needs a target. Check BEFORE setting cooldown.
        if (slot == 1 && findHostiles(p, 20, 3).isEmpty()) {
            send(p, "No souls worth hunting nearby.", NamedTextColor.GRAY);
            return;
        }
        // Default seconds per slot, matching cooldownTotalSeconds: 40, 60, 75, then 120 for slot
        // 4.
        long cd = switch (slot) { case 1 -> 40; case 2 -> 60; case 3 -> 75; default -> 120; };
        // The cooldown is set before the power runs, with cooldowns.sovereign-N in the config
        // overriding it.
        setCooldown(p.getUniqueId(), key, cfgLong("cooldowns." + key, cd));
        switch (slot) {
            case 1 -> soulSeekers(p);
            case 2 -> dominion(p);
            case 3 -> soulNova(p);
            default -> ascendance(p);
        }
    }

    /** Nearest valid hostile targets in a radius. */
    private List<LivingEntity> findHostiles(Player p, double radius, int max) {
        // Any living entity counts, other players included; only the caster, armor stands and own
        // spirits are left out. Sorting by squared distance gives the same order as true distance
        // without square roots.
        return p.getNearbyEntities(radius, radius, radius).stream()
                .filter(e -> e instanceof LivingEntity)
                .map(e -> (LivingEntity) e)
                .filter(le -> !le.equals(p) && !(le instanceof ArmorStand) && !isOwnSpirit(le, p))
                .sorted(Comparator.comparingDouble(le -> le.getLocation().distanceSquared(p.getLocation())))
                .limit(max)
                .collect(Collectors.toList());
    }

    private void soulSeekers(Player p) {
        List<LivingEntity> targets = findHostiles(p, 20, 3);
        // Targets repeat by index modulo size: one target takes all three bullets, two targets get
        // first, second, first.
        for (int i = 0; i < 3; i++) {
            ShulkerBullet bullet = p.launchProjectile(ShulkerBullet.class);
            bullet.setTarget(targets.get(i % targets.size())); // 3 seekers onto the nearest 1-3 hostiles
            // Launch speed is the look direction times 1.2; each bullet then steers toward its set
            // target.
            bullet.setVelocity(p.getLocation().getDirection().multiply(1.2));
        }
        p.getWorld().spawnParticle(Particle.SOUL, p.getLocation().add(0, 1.2, 0), 25, 0.4, 0.4, 0.4, 0.04);
        p.playSound(p.getLocation(), Sound.ENTITY_SHULKER_SHOOT, 1.0f, 0.7f);
        send(p, "Soul Seekers loose!", NamedTextColor.LIGHT_PURPLE);
    }

    private void dominion(Player p) {
        Vector center = p.getLocation().toVector();
        // Up to the 12 nearest within 10 blocks.
        for (LivingEntity le : findHostiles(p, 10, 12)) {
            // Points from the target to the caster; the height is replaced with 0.25 so the pull
            // lifts slightly instead of following height difference, then normalised to speed 1.4.
            Vector pull = center.clone().subtract(le.getLocation().toVector());
            pull.setY(0.25);
            if (pull.lengthSquared() > 0.04) le.setVelocity(pull.normalize().multiply(1.4));
            // 60 ticks is 3 seconds; amplifier 1 is Slowness II.
            le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
        }
        p.getWorld().spawnParticle(Particle.PORTAL, p.getLocation().add(0, 1, 0), 60, 0.6, 0.6, 0.6, 1.2);
        p.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.9f);
        send(p, "All souls bend to your will...", NamedTextColor.LIGHT_PURPLE);
    }

    private void soulNova(Player p) {
        Location c = p.getLocation();
        World world = p.getWorld();
        // Power 2.5 with no fire and no block damage, credited to the caster, centred on the
        // caster's position.
        world.createExplosion(c, 2.5f, false, false, p);
        // soul ring around the player
        for (int i = 0; i < 16; i++) {
            // 16 points 22.5 degrees apart on a 2.2-block ring.
            double ang = 2 * Math.PI * i / 16;
            world.spawnParticle(Particle.SOUL_FIRE_FLAME,
                    c.getX() + Math.cos(ang) * 2.2, c.getY() + 0.8, c.getZ() + Math.sin(ang) * 2.2,
                    3, 0.05, 0.05, 0.05, 0.01);
        }
        p.playSound(c, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.8f);
        send(p, "Your soul detonates!", NamedTextColor.LIGHT_PURPLE);
    }

    private void ascendance(Player p) {
        // 120 ticks is the 6 s in the lore; amplifier 0 is level I, and the last flag keeps the
        // icons shown.
        p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 120, 0, false, false, true));
        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 120, 0, false, false, true));
        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 120, 0, false, false, true));
        AttributeInstance attr = p.getAttribute(Attribute.MAX_HEALTH);
        double max = (attr != null) ? attr.getValue() : 20.0;
        // Heals 4 HP, two hearts, capped at max health.
        p.setHealth(Math.min(max, p.getHealth() + 4.0));
        p.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, p.getLocation().add(0, 1, 0), 40, 0.4, 0.6, 0.4, 0.1);
        p.playSound(p.getLocation(), Sound.ITEM_TOTEM_USE, 0.8f, 1.2f);
        send(p, "For a moment, you are eternal.", NamedTextColor.GOLD);
    }

    // --- Ghost Form ---------------------------------------------------------------

    public void activateGhost(Player p) {
        UUID uuid = p.getUniqueId();
        SoulData d = souls.get(uuid);
        // Only lost souls qualify; activateAbility already routes them here.
        if (d == null || !d.isLost()) return;
        // Recasting during Ghost Form is refused before the cooldown is checked.
        if (ghosting.contains(uuid)) {
            send(p, "You are already one with the void.", NamedTextColor.GRAY);
            return;
        }
        if (onCooldown(uuid, "ghost")) {
            send(p, "The void is silent... (" + cooldownRemainingSeconds(uuid, "ghost") + "s)", NamedTextColor.RED);
            return;
        }
        // The default 2 s gives 40 ticks of ghosting and, below, 60 of invisibility.
        int ticks = cfgInt("ghost.duration-seconds", 2) * 20;
        // Cooldown and ghost flag are both set before the effects start, so a second call is
        // refused.
        setCooldown(uuid, "ghost", cfgLong("cooldowns.ghost", 60L));
        ghosting.add(uuid);
        // invisibility runs one second past the ghost; endGhost() removes it
        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, ticks + 20, 0, false, false, false));
        p.getWorld().spawnParticle(Particle.SCULK_SOUL, p.getLocation(), 40, 0.4, 0.8, 0.4, 0.05);
        p.playSound(p.getLocation(), Sound.ENTITY_PHANTOM_AMBIENT, 1.0f, 0.6f);
        send(p, "Your Lost Soul assumes control...", NamedTextColor.DARK_GRAY);
        // At least one tick, so a duration of 0 still ends on the next tick.
        Bukkit.getScheduler().runTaskLater(plugin, () -> endGhost(p), Math.max(1, ticks));
    }

    private void endGhost(Player p) {
        UUID uuid = p.getUniqueId();
        // remove returns false when the flag is already gone, so the backlash runs at most once
        // per ghost.
        if (!ghosting.remove(uuid)) return;
        if (!p.isOnline()) return; // offline players skip the backlash
        p.removePotionEffect(PotionEffectType.INVISIBILITY);
        // Config damage in HP; the chat line below names two hearts whatever this value is.
        double dmg = cfgDouble("ghost.damage-hp", 4.0);
        boolean nonLethal = cfgBool("ghost.non-lethal", true);
        p.getWorld().spawnParticle(Particle.LARGE_SMOKE, p.getLocation(), 20, 0.3, 0.6, 0.3, 0.02);
        // Non-lethal mode leaves the player at 1 HP, or at current health if lower: 3 HP with 4
        // damage ends at 1, 0.5 HP stays 0.5. Otherwise the full damage is applied unless already
        // dead.
        if (nonLethal && p.getHealth() - dmg <= 0) {
            p.setHealth(Math.min(1.0, p.getHealth())); // the void spares you, barely
            send(p, "The soul releases you - barely alive.", NamedTextColor.DARK_GRAY);
        } else if (!p.isDead()) {
            p.damage(dmg);
            send(p, "The soul takes its toll: 2 hearts.", NamedTextColor.DARK_GRAY);
        }
        p.playSound(p.getLocation(), Sound.ENTITY_WITHER_HURT, 0.8f, 0.5f);
    }

    // ===== fragments / reroll ====================================================

    public void feedFragment(Player p) {
        SoulData d = souls.get(p.getUniqueId());
        if (d == null) { send(p, "You have no soul to feed.", NamedTextColor.GRAY); return; }
        // A whole soul is refused before anything is consumed.
        if (d.getIntegrity() >= MAX_INTEGRITY) {
            send(p, "Your soul is already whole.", NamedTextColor.GRAY);
            return;
        }
        ItemStack hand = p.getInventory().getItemInMainHand();
        // Only the main hand is checked; without a fragment there nothing happens and no message
        // is sent.
        if (!isFragment(hand)) return;
        // Takes one fragment from the held stack.
        hand.setAmount(hand.getAmount() - 1);
        d.setIntegrity(d.getIntegrity() + 1);
        // A Lost Soul fed back to full is reawakened, so its crystal turns back into its type.
        if (d.getIntegrity() >= MAX_INTEGRITY) d.setLost(false);
        applyMaxHealth(p, d);
        rewriteSoulItem(p, d);
        save();
        p.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, p.getLocation().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.02);
        p.playSound(p.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 1.2f);
        // The lost flag is read after the update, so the fragment that completes a lost soul
        // already gets the unlost message.
        send(p, (d.isLost() ? "The Lost Soul drinks the fragment... (" : "Your soul absorbs the fragment. (")
                + d.getIntegrity() + "/" + MAX_INTEGRITY + ")", NamedTextColor.LIGHT_PURPLE);
    }

    public void attemptReroll(Player p) {
        SoulData d = souls.get(p.getUniqueId());
        if (d == null) return;
        if (!d.isLost()) { send(p, "Only a Lost Soul can be fused with an Empty Soul.", NamedTextColor.GRAY); return; }
        // consume one empty soul, from whichever hand holds it
        PlayerInventory inv = p.getInventory();
        ItemStack main = inv.getItemInMainHand(), off = inv.getItemInOffHand();
        // The main hand is checked first; the Empty Soul is used up before the roll, so it is
        // spent whether the roll succeeds or not.
        if (isEmptySoul(main)) main.setAmount(main.getAmount() - 1);
        else if (isEmptySoul(off)) off.setAmount(off.getAmount() - 1);
        else return;

        // With defaults: 60% success, of which 5% is Sovereign, so 3% overall, and 57% a
        // non-Sovereign type different from the current one.
        if (random.nextDouble() < cfgDouble("reroll-chance", 0.6)) {
            SoulType newType = (random.nextDouble() < cfgDouble("sovereign-chance", 0.05))
                    ? SoulType.SOVEREIGN : randomSoulType(d.getType());
            d.setType(newType);
            // Success fully resets the record: whole, not lost, regen clock restarted now.
            d.setIntegrity(MAX_INTEGRITY);
            d.setLost(false);
            d.setLastRegenMillis(System.currentTimeMillis());
            applyMaxHealth(p, d);
            rewriteSoulItem(p, d);
            save();
            p.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, p.getLocation().add(0, 1, 0), 60, 0.5, 0.8, 0.5, 0.05);
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            p.showTitle(Title.title(
                    Component.text("✦ REBORN ✦", NamedTextColor.LIGHT_PURPLE).decoration(TextDecoration.BOLD, true),
                    Component.text("the " + newType.displayName() + " answers your call", newType.color())));
            // Announced to the whole server.
            Bukkit.broadcast(Component.text("✦ ", NamedTextColor.LIGHT_PURPLE)
                    .append(Component.text(p.getName(), NamedTextColor.WHITE))
                    .append(Component.text(" has been reborn with the ", NamedTextColor.GRAY))
                    .append(Component.text(newType.displayName(), newType.color()).decoration(TextDecoration.BOLD, true))
                    .append(Component.text("!", NamedTextColor.GRAY)));
        } else {
            p.getWorld().spawnParticle(Particle.LARGE_SMOKE, p.getLocation().add(0, 1, 0), 30, 0.3, 0.5, 0.3, 0.02);
            p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 0.5f);
            send(p, "The Empty Soul shatters into dust...", NamedTextColor.DARK_GRAY);
        }
    }

    // ===== periodic passive ticks (regen + potion auras) =========================

    public void tickPassives() {
        long now = System.currentTimeMillis();
        // Minutes to milliseconds: the default 20 gives 1,200,000 ms.
        long regenMs = cfgLong("regen-minutes", 20) * 60_000L; // 0 = auto-regen off
        for (Player p : Bukkit.getOnlinePlayers()) {
            SoulData d = souls.get(p.getUniqueId());
            // Dead, lost and record-less players get neither passive effects nor regen.
            if (d == null || p.isDead() || d.isLost()) continue;

            switch (d.getType()) {
                // 110-tick (5.5 s) effects marked ambient with no particles or icon; they stay
                // unbroken only if this runs again before they expire.
                case BLAZE -> p.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 110, 0, true, false, false));
                case SWIFT -> p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 110, 0, true, false, false));
                default -> { }
            }
            if (d.getIntegrity() < MAX_INTEGRITY) {
                // At most one stage per call, with the clock restarted at that call. Example:
                // whole until a death at minute 0, so with the default the first stage returns by
                // minute 20 and the next 20 minutes after that.
                if (regenMs > 0 && now - d.getLastRegenMillis() >= regenMs) {
                    d.setIntegrity(d.getIntegrity() + 1);
                    d.setLastRegenMillis(now);
                    applyMaxHealth(p, d);
                    rewriteSoulItem(p, d);
                    send(p, "Your soul mends itself... (" + d.getIntegrity() + "/" + MAX_INTEGRITY + ")", NamedTextColor.LIGHT_PURPLE);
                    p.playSound(p.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 1.0f);
                    save();
                }
            } else {
                // Full integrity: keep the regen timer current so a later loss waits a full interval.
                d.setLastRegenMillis(now);
            }
        }
    }

    // ===== admin operations =========================================================

    public void adminSetSoul(Player target, SoulType type) {
        SoulData d = souls.get(target.getUniqueId());
        // Creates a record if the player has none, then resets it fully whatever was there;
        // Sovereign is allowed here.
        if (d == null) {
            d = new SoulData(target.getUniqueId(), type);
            souls.put(target.getUniqueId(), d);
        }
        d.setType(type);
        d.setIntegrity(MAX_INTEGRITY);
        d.setLost(false);
        d.setLastRegenMillis(System.currentTimeMillis());
        applyMaxHealth(target, d);
        rewriteSoulItem(target, d);
        save();
    }

    public void adminSetIntegrity(Player target, int value) {
        SoulData d = souls.get(target.getUniqueId());
        if (d == null) return;
        d.setIntegrity(value); // 0 makes them a Lost Soul
        // Values above 0 leave the lost flag as it was, so a lost soul stays lost until
        // adminUnlost or feeding to full.
        if (d.getIntegrity() == 0) d.setLost(true);
        applyMaxHealth(target, d);
        rewriteSoulItem(target, d);
        save();
    }

    /** Reawakens a Lost Soul, restoring full integrity if it had none (admin tool). */
    public void adminUnlost(Player target) {
        SoulData d = souls.get(target.getUniqueId());
        if (d == null) return;
        d.setLost(false);
        // A lost soul with integrity left keeps that value; only 0 or less is restored to full.
        if (d.getIntegrity() <= 0) d.setIntegrity(MAX_INTEGRITY);
        applyMaxHealth(target, d);
        rewriteSoulItem(target, d);
        save();
    }

    // ===== cooldown accessors ======================================

    public long cooldownUntilMillis(UUID uuid, String key) {
        Map<String, Long> map = cooldowns.get(uuid);
        Long until = map == null ? null : map.get(key);
        // 0 for no entry, so callers can compare it with the current time like any past end.
        return until == null ? 0 : until;
    }

    /** Full cooldown length in seconds for an ability key. */
    public long cooldownTotalSeconds(String key) {
        // Ghost and Sovereign keys carry their own defaults; any other key goes through
        // SoulType.byKey to defaultCooldown, and unknown keys fall back to 60.
        long def = switch (key) {
            case "ghost" -> 60;
            case "sovereign-1" -> 40;
            case "sovereign-2" -> 60;
            case "sovereign-3" -> 75;
            case "sovereign-4" -> 120;
            default -> {
                SoulType t = SoulType.byKey(key);
                yield t != null ? defaultCooldown(t) : 60;
            }
        };
        // The config value under cooldowns.<key> overrides the default, as in tryCooldown,
        // castSovereign and activateGhost.
        return cfgLong("cooldowns." + key, def);
    }
}
