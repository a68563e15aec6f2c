// Stand-in for Paper's PotionEffectType: only the effects the plug-in gives, with their category.
package org.bukkit.potion;

public enum PotionEffectType {
    POISON(Category.HARMFUL), SLOWNESS(Category.HARMFUL), INVISIBILITY(Category.BENEFICIAL),
    SPEED(Category.BENEFICIAL), ABSORPTION(Category.BENEFICIAL), RESISTANCE(Category.BENEFICIAL),
    STRENGTH(Category.BENEFICIAL), FIRE_RESISTANCE(Category.BENEFICIAL);

    public enum Category { BENEFICIAL, HARMFUL }

    private final Category category;

    PotionEffectType(Category category) {
        this.category = category;
    }

    public Category getEffectCategory() { return category; }
}
