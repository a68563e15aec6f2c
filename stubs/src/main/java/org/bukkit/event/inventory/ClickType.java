// Stand-in for Paper's ClickType.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, NUMBER_KEY
}
