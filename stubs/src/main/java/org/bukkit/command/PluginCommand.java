// Stand-in for Paper's PluginCommand: a plugin.yml command that checks its permission, then runs its executor.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {

    private final String usage;
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, String permission) {
        super(name);
        this.usage = usage;
        this.permission = permission;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /**
     * Always returns true, where Bukkit returns the executor's result; exceptions from the
     * executor also pass through here unwrapped, not as CommandException.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }
        if (!executor.onCommand(sender, this, label, args) && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> out = completer == null ? null : completer.onTabComplete(sender, this, label, args);
        return out == null ? List.of() : out;
    }
}
