// Stand-in for Minecraft's ItemStack: an item, a count and an optional compound tag.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item, int count) {
        this(item, count, null);
    }

    public ItemStack(Item item, int count, CompoundTag tag) {
        this.item = item;
        this.count = count;
        this.tag = tag == null ? null : tag.copy();
    }

    /**
     * An empty stack with a null item, like the empty constant, gives null here; Minecraft gives
     * air.
     */
    public Item m_41720_() {
        return item;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public int getCount() {
        return count;
    }

    public void m_41764_(int newCount) {
        count = newCount;
    }

    public int m_41741_() {
        return item == null ? 64 : item.maxStackSize();
    }

    public ItemStack m_41777_() {
        return m_41619_() ? f_41583_ : new ItemStack(item, count, tag);
    }

    public static boolean m_150942_(ItemStack first, ItemStack second) {
        return first.item == second.item && Objects.equals(first.tag, second.tag);
    }

    public boolean m_41782_() {
        return tag != null;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public int m_41773_() {
        return tag == null ? 0 : tag.getInt("Damage");
    }

    public boolean m_204117_(TagKey<Item> itemTag) {
        return item != null && item.tags().contains(itemTag);
    }

    public Stream<TagKey<Item>> m_204131_() {
        return item == null ? Stream.empty() : item.tags().stream();
    }

    public Component m_41786_() {
        return item == null ? Component.m_237113_("Air") : item.name(this);
    }

    /** The name, the item's own lines, with advanced tooltips the id, then Forge's tooltip event. */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        // Minecraft adds more, such as enchantment lines; this stub adds only name, item lines and
        // id.
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        if (item != null) {
            item.appendHoverText(this, lines, flag);
        }
        if (flag.isAdvanced()) {
            lines.add(Component.m_237113_(String.valueOf(ForgeRegistries.ITEMS.getKey(item))).m_130940_(ChatFormatting.DARK_GRAY));
        }
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    @Override
    public String toString() {
        // Gives the registry id and tag, unlike Minecraft, which gives the count and item.
        return ForgeRegistries.ITEMS.getKey(item) + (tag == null ? "" : tag.toString());
    }
}
