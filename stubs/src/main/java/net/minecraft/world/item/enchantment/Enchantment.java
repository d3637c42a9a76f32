// Stand-in for Minecraft's Enchantment: only its translation key.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String descriptionId;

    public Enchantment(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String m_44704_() {
        return descriptionId;
    }
}
