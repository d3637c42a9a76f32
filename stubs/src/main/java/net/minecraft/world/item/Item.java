// Stand-in for Minecraft's Item: its translation key, stack size, item tags and the names of the
// NBT variants the host lists.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;

public class Item {
    private final String descriptionId;
    private final int maxStackSize;
    private final Set<TagKey<Item>> tags;
    private final Map<CompoundTag, String> variantNames = new HashMap<>();

    public Item(String descriptionId, int maxStackSize, Set<TagKey<Item>> tags) {
        this.descriptionId = descriptionId;
        this.maxStackSize = maxStackSize;
        this.tags = Set.copyOf(tags);
    }

    public void addVariant(CompoundTag tag, String name) {
        variantNames.put(tag, name);
    }

    public int maxStackSize() {
        return maxStackSize;
    }

    public Set<TagKey<Item>> tags() {
        return tags;
    }

    /**
     * Named variants exist only here; the game's Item names every stack by its translation key
     * alone.
     */
    public Component name(ItemStack stack) {
        String variantName = stack.m_41782_() ? variantNames.get(stack.m_41783_()) : null;
        return variantName != null ? Component.m_237113_(variantName) : Component.m_237115_(descriptionId);
    }

    public void appendHoverText(ItemStack stack, List<Component> lines, TooltipFlag flag) {
    }
}
