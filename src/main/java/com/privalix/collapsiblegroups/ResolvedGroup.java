/*
 * Holds one group resolved from a GroupDefinition, along with its member stacks, a representative
 * stack and per-member search text that the constructor builds once. The constructor fills
 * cycleMembers, which drives time-based display cycling. It also builds an aggregate of unique
 * tokens, which the search methods check first as a cheap gate before testing each member's own
 * text in member order. Each search method parses filter text through GroupSearchQuery. Render
 * stacks carry the group id under RENDER_GROUP_KEY, and renderGroupId reads that key back from any
 * stack.
 */
package com.privalix.collapsiblegroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

public final class ResolvedGroup {
    private static final String RENDER_GROUP_KEY = "collapsible_groups_1201_render_group";

    private final GroupDefinition definition;
    private final List<ItemStack> members;
    private final List<ItemStack> cycleMembers;
    private final List<SearchEntry> searchEntries;
    private final String aggregateSearchText;
    private final ItemStack representative;
    private final String displayTag;
    private final int cycleTicks;

    public ResolvedGroup(
            GroupDefinition definition,
            List<ItemStack> members,
            ItemStack representative,
            String displayTag,
            int cycleTicks
    ) {
        this.definition = definition;
        this.members = copyStacks(members);
        this.representative = representative.m_41777_();
        this.displayTag = displayTag == null ? "" : displayTag;
        // Clamped to at least 1 so the division in displayedStackForRender can never be by zero.
        // For example, 0 or -5 both become 1.
        this.cycleTicks = Math.max(1, cycleTicks);

        // The representative goes first so the cycle starts on it, and members that match it under
        // m_150942_ are skipped so it does not appear twice. Other members that match each other
        // are all kept.
        this.cycleMembers = new ArrayList<>();
        this.cycleMembers.add(this.representative.m_41777_());
        for (ItemStack member : this.members) {
            if (!ItemStack.m_150942_(member, this.representative)) {
                this.cycleMembers.add(member.m_41777_());
            }
        }

        this.searchEntries = new ArrayList<>(this.members.size());
        // LinkedHashSet keeps tokens in first-seen order and drops repeats, so the aggregate text
        // stays short even when members share most of their terms.
        Set<String> aggregateTerms = new LinkedHashSet<>();
        for (ItemStack member : this.members) {
            String searchText = buildSearchText(member);
            this.searchEntries.add(new SearchEntry(member.m_41777_(), searchText));
            for (String token : searchText.split("\\s+")) {
                // Blank tokens are dropped, such as one produced by leading whitespace in the
                // search text.
                if (!token.isBlank()) {
                    aggregateTerms.add(token);
                }
            }
        }
        this.aggregateSearchText = String.join(" ", aggregateTerms);
    }

    public String id() {
        return definition.id;
    }

    public String name() {
        return definition.name;
    }

    public String displayName() {
        return definition.display_name;
    }

    public String displayTag() {
        return displayTag;
    }

    public List<ItemStack> members() {
        return Collections.unmodifiableList(members);
    }

    public ItemStack representative() {
        return representative.m_41777_();
    }

    /**
     * The item check is a cheap reject before the fuller m_150942_ comparison. Null stacks and
     * stacks where m_41619_ is true never count as the representative.
     */
    public boolean isRepresentative(ItemStack stack) {
        if (stack == null || stack.m_41619_() || stack.m_41720_() != representative.m_41720_()) {
            return false;
        }
        return ItemStack.m_150942_(stack, representative);
    }

    public boolean cycleVariants() {
        return definition.cycle_variants;
    }

    public int cycleTicks() {
        return cycleTicks;
    }

    public boolean showGroupOverlay() {
        return definition.show_group_overlay;
    }

    public ItemStack displayedStack(long clientTicks) {
        return displayedStackForRender(clientTicks).m_41777_();
    }

    /**
     * Package-private and returns the stored stack itself, not an m_41777_ result, so callers must
     * not change it. Example: with cycleTicks 20 and three cycle members, tick 130 gives 130 / 20
     * = 6 and floorMod(6, 3) = 0, which is the representative. floorMod keeps negative ticks in
     * range: -25 / 20 = -1 gives index 2.
     */
    ItemStack displayedStackForRender(long clientTicks) {
        if (!cycleVariants() || cycleMembers.size() < 2) {
            return representative;
        }
        int index = Math.floorMod(clientTicks / cycleTicks, cycleMembers.size());
        return cycleMembers.get(index);
    }

    public ItemStack createRenderStack(long clientTicks) {
        ItemStack rendered = displayedStack(clientTicks);
        // Tags the returned stack with this group's id so renderGroupId can later tell which group
        // produced it.
        rendered.m_41784_().m_128359_(RENDER_GROUP_KEY, id());
        return rendered;
    }

    /**
     * Returns an empty string for null stacks, stacks where m_41619_ is true, and stacks where
     * m_41782_ is false.
     */
    public static String renderGroupId(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
            return "";
        }
        return stack.m_41783_().m_128461_(RENDER_GROUP_KEY);
    }

    public int memberCount() {
        return members.size();
    }

    /**
     * Only the first member matching the representative is dropped. With members [A, B, A] and
     * representative A, the result is [B, A].
     */
    public List<ItemStack> hiddenMembers() {
        List<ItemStack> hidden = new ArrayList<>();
        boolean keptRepresentative = false;
        for (ItemStack member : members) {
            if (!keptRepresentative && ItemStack.m_150942_(member, representative)) {
                keptRepresentative = true;
                continue;
            }
            hidden.add(member.m_41777_());
        }
        return hidden;
    }

    public List<ItemStack> filterMembers(String filterText) {
        GroupSearchQuery query = GroupSearchQuery.parse(filterText);
        // An empty query means no filtering, so every member is returned.
        if (query.isEmpty()) {
            return members();
        }

        List<ItemStack> matches = new ArrayList<>();
        for (SearchEntry entry : searchEntries) {
            if (query.matches(entry.searchText())) {
                matches.add(entry.stack().m_41777_());
            }
        }
        return Collections.unmodifiableList(matches);
    }

    /**
     * Unlike filterMembers, an empty query yields false here. The stack is located with sameStack,
     * and the first entry found decides the result. A stack that is not in the group yields false.
     */
    public boolean matchesSearch(ItemStack stack, String filterText) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }

        GroupSearchQuery query = GroupSearchQuery.parse(filterText);
        if (query.isEmpty()) {
            return false;
        }

        for (SearchEntry entry : searchEntries) {
            if (sameStack(entry.stack(), stack)) {
                return query.matches(entry.searchText());
            }
        }
        return false;
    }

    boolean matchesGroupSearch(GroupSearchQuery query) {
        // A false from mayMatch on the aggregate text ends the check early. Otherwise the group
        // counts only if one single member's own text matches.
        if (query == null || query.isEmpty() || !query.mayMatch(aggregateSearchText)) {
            return false;
        }
        for (SearchEntry entry : searchEntries) {
            if (query.matches(entry.searchText())) {
                return true;
            }
        }
        return false;
    }

    public Optional<ItemStack> findSearchMatch(String filterText) {
        return findSearchMatch(GroupSearchQuery.parse(filterText));
    }

    /**
     * Uses the same gate as matchesGroupSearch and returns the first matching member in member
     * order.
     */
    Optional<ItemStack> findSearchMatch(GroupSearchQuery query) {
        if (query == null || query.isEmpty() || !query.mayMatch(aggregateSearchText)) {
            return Optional.empty();
        }
        for (SearchEntry entry : searchEntries) {
            if (query.matches(entry.searchText())) {
                return Optional.of(entry.stack().m_41777_());
            }
        }
        return Optional.empty();
    }

    /**
     * Group-level text (display name, name, display tag, configured tags) goes into every member's
     * text. A query for the group name therefore matches each member, and stack-level text then
     * tells members apart.
     */
    private String buildSearchText(ItemStack stack) {
        StringBuilder text = new StringBuilder();
        appendSearchText(text, displayName());
        appendSearchText(text, name());
        appendSearchText(text, displayTag());
        for (String configuredTag : definition.tags) {
            appendSearchText(text, configuredTag);
            // A leading "#" is stripped before parsing, so "#ns:path" also adds "ns" and "path" as
            // separate terms. A null parse result adds nothing more.
            ResourceLocation tagId = ResourceLocation.m_135820_(configuredTag != null && configuredTag.startsWith("#")
                    ? configuredTag.substring(1)
                    : configuredTag);
            if (tagId != null) {
                appendSearchText(text, tagId.m_135827_());
                appendSearchText(text, tagId.m_135815_());
            }
        }

        appendSearchText(text, stack.m_41786_().getString());

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId != null) {
            appendSearchText(text, itemId.toString());
            appendSearchText(text, itemId.m_135827_());
            appendSearchText(text, itemId.m_135815_());
        }

        // Adds each of the stack's m_204131_ entries as a full location, as its namespace and as
        // its path.
        stack.m_204131_().forEach(tagKey -> {
            appendSearchText(text, tagKey.f_203868_().toString());
            appendSearchText(text, tagKey.f_203868_().m_135827_());
            appendSearchText(text, tagKey.f_203868_().m_135815_());
        });

        // Both flag variants run, so lines that only one of them produces are still searchable.
        appendTooltipSearchText(text, stack, TooltipFlag.Default.f_256752_);
        appendTooltipSearchText(text, stack, TooltipFlag.Default.f_256730_);

        if (stack.m_41720_() instanceof EnchantedBookItem) {
            appendEnchantmentListSearchText(text, EnchantedBookItem.m_41163_(stack));
        }
        // Both enchantment list keys are read, then the whole tag's string form is added as well.
        if (stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();
            appendEnchantmentSearchText(text, tag, "StoredEnchantments");
            appendEnchantmentSearchText(text, tag, "Enchantments");
            appendSearchText(text, tag.toString());
        }

        return normalizeText(text.toString());
    }

    private static void appendEnchantmentSearchText(StringBuilder builder, CompoundTag stackTag, String listKey) {
        if (stackTag == null || !stackTag.m_128425_(listKey, 9)) {
            return;
        }
        appendEnchantmentListSearchText(builder, stackTag.m_128437_(listKey, 10));
    }

    private static void appendEnchantmentListSearchText(StringBuilder builder, ListTag enchantments) {
        if (enchantments == null) {
            return;
        }
        for (int index = 0; index < enchantments.size(); index++) {
            CompoundTag enchantmentTag = enchantments.m_128728_(index);
            String enchantmentId = enchantmentTag.m_128461_("id");
            // Entries without a usable id are skipped.
            if (enchantmentId.isBlank()) {
                continue;
            }
            appendSearchText(builder, enchantmentId);
            ResourceLocation location = ResourceLocation.m_135820_(enchantmentId);
            if (location != null) {
                appendSearchText(builder, location.m_135827_());
                appendSearchText(builder, location.m_135815_());
                Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(location);
                // Only ids found in the Forge enchantment registry also add the text of their
                // m_44704_ Component.
                if (enchantment != null) {
                    appendSearchText(builder, Component.m_237115_(enchantment.m_44704_()).getString());
                }
            }
        }
    }

    private static void appendTooltipSearchText(StringBuilder builder, ItemStack stack, TooltipFlag tooltipFlag) {
        // The player may be null here. Any RuntimeException stops adding lines for this flag, but
        // lines already appended stay in the builder.
        try {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            for (Component line : stack.m_41651_(player, tooltipFlag)) {
                appendSearchText(builder, line.getString());
            }
        } catch (RuntimeException ignored) {
        }
    }

    private static void appendSearchText(StringBuilder builder, String value) {
        if (value == null || value.isBlank()) {
            return;
        }
        // Each value is preceded by a space, so the built text starts with one. Null and blank
        // values add nothing.
        builder.append(' ').append(value);
    }

    private static String normalizeText(String value) {
        return GroupSearchQuery.normalize(value);
    }

    private static boolean sameStack(ItemStack first, ItemStack second) {
        // Stricter than m_150942_ alone, because m_41773_ must also be equal.
        return first.m_41773_() == second.m_41773_() && ItemStack.m_150942_(first, second);
    }

    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>(stacks.size());
        for (ItemStack stack : stacks) {
            copies.add(stack.m_41777_());
        }
        return copies;
    }

    /**
     * Pairs a member's m_41777_ result with its normalized search text, and is built once per
     * member in the constructor.
     */
    private record SearchEntry(ItemStack stack, String searchText) {
    }
}
