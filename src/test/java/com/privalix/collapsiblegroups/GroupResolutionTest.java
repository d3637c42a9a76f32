/*
 * Checks how configured groups claim stacks from TestGame.STACKS and which members, representative
 * and display tag each resolved group ends up with. Each test starts the game with a groups array
 * through start, which wraps it in a version 12 config so no migration runs. Lookups then go
 * through GroupController.INSTANCE.findGroup. idOf and group reduce a lookup to the group's id or
 * to the group itself, giving null when no group claims the stack. Potion stacks share one item,
 * so named finds a stack by its displayed name instead.
 */
package com.privalix.collapsiblegroups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.ItemStack;

class GroupResolutionTest {
    /**
     * The built-in groups need no user config. Stone belongs to none of them and stays free.
     */
    @Test
    void builtInGroupsResolveOverJeiList() {
        TestGame.start(null);

        assertEquals("minecraft_wool", idOf(TestGame.stack("minecraft:red_wool")));
        // The wool group holds 16 members, one stack for each wool in the list.
        assertEquals(16, group(TestGame.stack("minecraft:red_wool")).memberCount());
        assertEquals("minecraft_beds", idOf(TestGame.stack("minecraft:red_bed")));
        assertEquals("minecraft_potions", idOf(named("Potion of Healing")));
        assertEquals("minecraft_enchanted_books", idOf(TestGame.stack("minecraft:enchanted_book")));
        assertEquals("all_spawn_eggs", idOf(TestGame.stack("minecraft:pig_spawn_egg")));
        assertNull(idOf(TestGame.stack("minecraft:stone")));
    }

    /**
     * Listing an item id takes every stack of that item whatever its data, so all three potions
     * join. Unknown ids and text that is not an id add no members. A tag written with a leading #
     * resolves like one without it. Virtual tags such as collapsible_groups:spawn_eggs are
     * accepted beside real ones.
     */
    @Test
    void itemsAndTagsSelectMembers() {
        // A trailing comma, as json5 allows, leaves a null entry in the lenient read.
        start("{id: 'items', items: ['minecraft:potion', 'minecraft:missing', 'Not An Id']},"
                + "{id: 'beds', tags: ['#minecraft:beds',]},"
                + "{id: 'eggs', tags: ['collapsible_groups:spawn_eggs']}");

        assertEquals("items", idOf(named("Water Bottle")));
        assertEquals(3, group(named("Potion of Swiftness")).memberCount());
        assertEquals("beds", idOf(TestGame.stack("minecraft:red_bed")));
        // Four bed stacks in the list carry the beds tag.
        assertEquals(4, group(TestGame.stack("minecraft:red_bed")).memberCount());
        assertEquals("eggs", idOf(TestGame.stack("minecraft:pig_spawn_egg")));
        assertNull(idOf(TestGame.stack("minecraft:red_wool")));
    }

    /**
     * 'wool' and 'minecraft:red' match no id because a pattern must match the whole id. The
     * invalid regex '(' is skipped without spoiling the valid pattern after it. The blank name is
     * ignored, since stone would otherwise be claimed. Names are matched against the translated
     * text, ignoring case.
     */
    @Test
    void patternsMatchWholeIdsAndNamesMatchTranslatedText() {
        start("{id: 'partial', patterns: ['wool', 'minecraft:red']},"
                + "{id: 'wool', patterns: ['(', 'minecraft:.*_wool',]},"
                + "{id: 'named', names: ['', 'Red Bed', 'POTION OF']}");

        assertEquals("wool", idOf(TestGame.stack("minecraft:red_wool")));
        assertEquals(16, group(TestGame.stack("minecraft:red_wool")).memberCount());
        assertEquals("named", idOf(TestGame.stack("minecraft:red_bed")));
        assertEquals("named", idOf(named("Potion of Healing")));
        // Three members: the red bed, plus the two potions whose names contain "potion of" in any
        // case. Water Bottle's name does not.
        assertEquals(3, group(named("Potion of Swiftness")).memberCount());
        assertNull(idOf(named("Water Bottle")));
        assertNull(idOf(TestGame.stack("minecraft:stone")));
    }

    /**
     * Groups are tried in order, and a disabled group is passed over. The first enabled group that
     * matches takes the stack. A group whose members come to a single stack claims nothing, so
     * stone falls through 'single' to 'later'.
     */
    @Test
    void firstEnabledGroupClaimsAndSmallGroupsLeaveStacksFree() {
        start("{id: 'off', enabled: false, tags: ['minecraft:wool']},"
                + "{id: 'first', patterns: ['minecraft:(red|blue)_.*']},"
                + "{id: 'single', items: ['minecraft:stone']},"
                + "{id: 'later', items: ['minecraft:stone', 'minecraft:dirt']},"
                + "{id: 'second', tags: ['minecraft:wool', 'minecraft:beds']}");

        assertEquals("first", idOf(TestGame.stack("minecraft:red_wool")));
        assertEquals("first", idOf(TestGame.stack("minecraft:blue_bed")));
        // 'first' claims red and blue wool and red and blue beds: 4 stacks.
        assertEquals(4, group(TestGame.stack("minecraft:red_bed")).memberCount());
        assertEquals("second", idOf(TestGame.stack("minecraft:white_wool")));
        // 'second' gets what is left: 14 wools plus 2 beds, giving 16.
        assertEquals(16, group(TestGame.stack("minecraft:white_bed")).memberCount());
        assertEquals("later", idOf(TestGame.stack("minecraft:stone")));
    }

    /**
     * The representative is the configured icon when that icon is a member. Otherwise it is the
     * group's first member. findRepresentative and representativeGroupForRender answer only for
     * the representative stack.
     */
    @Test
    void iconPicksRepresentativeElseFirstMember() {
        start("{id: 'beds', icon: 'minecraft:blue_bed', tags: ['minecraft:beds']},"
                + "{id: 'wool', icon: 'minecraft:stick', tags: ['minecraft:wool']}");

        GroupController controller = GroupController.INSTANCE;
        assertEquals("beds", controller.findRepresentative(TestGame.stack("minecraft:blue_bed")).map(ResolvedGroup::id).orElse(null));
        assertTrue(controller.findRepresentative(TestGame.stack("minecraft:white_bed")).isEmpty());
        assertSame(TestGame.stack("minecraft:blue_bed").m_41720_(), group(TestGame.stack("minecraft:red_bed")).representative().m_41720_());
        // The icon minecraft:stick is not in the wool group, so white wool, the first member,
        // represents it.
        assertEquals("wool", controller.representativeGroupForRender(TestGame.stack("minecraft:white_wool")).id());
        assertNull(controller.representativeGroupForRender(TestGame.stack("minecraft:red_wool")));
    }

    /**
     * The 'explicit' group's display_tag is used and written with a leading #. The 'configured'
     * group's display_tag #minecraft:beds is not what its wool shows; its members show
     * #collapsible_groups:wool_blocks. A group without any display_tag shows a tag that all its
     * members share, and an empty string when they share none.
     */
    @Test
    void displayTagIsExplicitThenConfiguredThenCommon() {
        start("{id: 'explicit', display_tag: 'collapsible_groups:wool_blocks', items: ['minecraft:white_wool', 'minecraft:red_wool']},"
                + "{id: 'configured', display_tag: '#minecraft:beds', tags: ['collapsible_groups:stained_glass', 'collapsible_groups:wool_blocks']},"
                + "{id: 'common', items: ['minecraft:white_bed', 'minecraft:red_bed']},"
                + "{id: 'none', items: ['minecraft:stick', 'minecraft:dirt']}");

        assertEquals("#collapsible_groups:wool_blocks", group(TestGame.stack("minecraft:white_wool")).displayTag());
        assertEquals("#collapsible_groups:wool_blocks", group(TestGame.stack("minecraft:blue_wool")).displayTag());
        assertEquals("configured", idOf(TestGame.stack("minecraft:blue_wool")));
        assertEquals("#minecraft:beds", group(TestGame.stack("minecraft:white_bed")).displayTag());
        assertEquals("", group(TestGame.stack("minecraft:stick")).displayTag());
    }

    private static void start(String groups) {
        TestGame.start("{config_version: 12, groups: [" + groups + "]}");
    }

    private static ResolvedGroup group(ItemStack stack) {
        return GroupController.INSTANCE.findGroup(stack).orElse(null);
    }

    private static String idOf(ItemStack stack) {
        ResolvedGroup group = group(stack);
        return group == null ? null : group.id();
    }

    /**
     * Throws when no stack has that exact displayed name, so a typo fails the test instead of
     * returning null.
     */
    private static ItemStack named(String name) {
        return TestGame.STACKS.stream().filter(stack -> stack.m_41786_().getString().equals(name)).findFirst().orElseThrow();
    }
}
