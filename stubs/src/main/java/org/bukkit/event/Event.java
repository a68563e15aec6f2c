// Stand-in for Paper's Event: the base of every event; it keeps the cancelled flag that Cancellable events expose.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
