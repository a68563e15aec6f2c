// Stand-in for Paper's AttributeInstance: a base value plus its ADD_NUMBER modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {

    private final List<AttributeModifier> modifiers = new ArrayList<>();
    private double base;

    public AttributeInstance(double base) {
        this.base = base;
    }

    public double getBaseValue() { return base; }
    public void setBaseValue(double base) { this.base = base; }
    public Collection<AttributeModifier> getModifiers() { return new ArrayList<>(modifiers); }
    public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier); }

    /** Refuses a second modifier under the same key, as the server does. */
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.stream().anyMatch(m -> m.getKey().equals(modifier.getKey()))) {
            throw new IllegalArgumentException("Modifier is already applied: " + modifier.getKey());
        }
        modifiers.add(modifier);
    }

    public double getValue() {
        return base + modifiers.stream().mapToDouble(AttributeModifier::getAmount).sum();
    }
}
