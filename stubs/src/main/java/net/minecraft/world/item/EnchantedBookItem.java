// Stand-in for Minecraft's EnchantedBookItem: the enchantments it stores, shown in its tooltip.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(String descriptionId, int maxStackSize, Set<TagKey<Item>> tags) {
        super(descriptionId, maxStackSize, tags);
    }

    public static ListTag m_41163_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128437_("StoredEnchantments", 10) : new ListTag();
    }

    @Override
    public void appendHoverText(ItemStack stack, List<Component> lines, TooltipFlag flag) {
        ListTag enchantments = m_41163_(stack);
        for (int index = 0; index < enchantments.size(); index++) {
            CompoundTag entry = enchantments.m_128728_(index);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null) {
                // Writes the level as a plain number after every name; the game uses a translated
                // level and omits it for one-level enchantments.
                lines.add(Component.m_237113_(Component.m_237115_(enchantment.m_44704_()).getString() + " " + entry.getInt("lvl")).m_130940_(ChatFormatting.GRAY));
            }
        }
    }
}
