// Stand-in for Paper's PlayerVelocityEvent: a push (knockback and the like) about to reach a player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerVelocityEvent extends PlayerEvent implements Cancellable {

    public PlayerVelocityEvent(Player player) {
        super(player);
    }
}
