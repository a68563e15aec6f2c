// Stand-in for Paper's ConsoleCommandSender: the server console, which may run every command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ConsoleCommandSender implements CommandSender {

    /** Every line the console was sent, as plain text. */
    public final List<String> chat = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        chat.add(message);
        System.out.println("[CONSOLE] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public String getName() { return "CONSOLE"; }
    @Override
    public boolean isOp() { return true; }
    @Override
    public boolean hasPermission(String permission) { return true; }
}
