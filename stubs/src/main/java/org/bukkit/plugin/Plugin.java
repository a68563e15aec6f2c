// Stand-in for Paper's Plugin: what the server knows every plug-in by.
package org.bukkit.plugin;

public abstract class Plugin {

    public abstract String getName();
}
