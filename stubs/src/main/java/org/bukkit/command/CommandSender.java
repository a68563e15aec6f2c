// Stand-in for Paper's CommandSender: whoever runs a command, an adventure Audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    void sendMessage(String message);

    String getName();

    boolean isOp();

    boolean hasPermission(String permission);
}
