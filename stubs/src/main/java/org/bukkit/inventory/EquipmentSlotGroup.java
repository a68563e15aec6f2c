// Stand-in for Paper's EquipmentSlotGroup: where an attribute modifier applies.
package org.bukkit.inventory;

public enum EquipmentSlotGroup {
    ANY
}
