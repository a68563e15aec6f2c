// Stand-in for Paper's Player: an online human who reads chat, runs commands and looks at blocks.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Player extends HumanEntity implements CommandSender {

    private final String name;
    /** Every chat line and title this player was shown, as plain text. */
    public final List<String> chat = new ArrayList<>();
    private Component actionBar;
    private boolean online = true, op, sneaking;

    /** An offline-mode player: the same name always has the same id. */
    public Player(String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), EntityType.PLAYER);
        this.name = name;
    }

    @Override
    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    /** A permission defaults to operators only. */
    @Override
    public boolean hasPermission(String permission) { return op; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    @Override
    public void sendMessage(String message) {
        chat.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void sendActionBar(Component message) { actionBar = message; }
    public Component getActionBar() { return actionBar; }

    @Override
    public void showTitle(Title title) {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        sendMessage("title: " + plain.serialize(title.title()) + " / " + plain.serialize(title.subtitle()));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) { }

    public boolean performCommand(String line) { return Bukkit.dispatchCommand(this, line); }

    /** Walks the look ray from the eyes; the first block that is not air, or null within the range. */
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getLocation().add(0, 1.62, 0);
        Vector step = eye.getDirection().multiply(0.05);
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Block b = eye.getBlock();
            if (!b.getType().isAir()) return b;
            eye.add(step);
        }
        return null;
    }

    /** Knockback and other pushes reach the player only if no handler cancels the velocity event. */
    @Override
    public void setVelocity(Vector v) {
        PlayerVelocityEvent event = new PlayerVelocityEvent(this);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) super.setVelocity(v);
    }

    /** A player's death drops the whole inventory, which is emptied. */
    @Override
    protected EntityDeathEvent deathEvent(List<ItemStack> drops) {
        for (int i = 0; i < getInventory().getSize(); i++) {
            ItemStack it = getInventory().getItem(i);
            if (it != null && !it.getType().isAir()) drops.add(it);
            getInventory().setItem(i, null);
        }
        return new PlayerDeathEvent(this, drops);
    }
}
