/*
 * Unit tests for the normalizing and matching rules that sit under config loading and search. Each
 * normalize method fixes its object in place and returns whether it changed anything, which is how
 * the loader knows it must rewrite the file. Calling normalize again must return false.
 * GroupSearchQuery turns query text into alternatives, words, phrases and exclusions, and checks
 * them against already normalized text. VirtualItemTags answers for tag ids that have no registry
 * tag behind them. The helpers build fresh objects, or register new items, so each check begins
 * from known values.
 */
package com.privalix.collapsiblegroups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

class GroupRulesTest {
    @Test
    void settingsAreClampedToTheirRanges() {
        GroupSettings low = settings(0, 1, 0);
        GroupSettings high = settings(5000, 13, 13);

        // Ranges: cycle_ticks runs from 1 to 1200, popup_columns from 2 to 12, popup_max_rows from
        // 1 to 12. Low values (0, 1, 0) become (1, 2, 1), and high values (5000, 13, 13) become
        // (1200, 12, 12).
        assertTrue(low.normalize());
        assertTrue(high.normalize());
        assertEquals(List.of(1, 2, 1), List.of(low.cycle_ticks, low.popup_columns, low.popup_max_rows));
        assertEquals(List.of(1200, 12, 12), List.of(high.cycle_ticks, high.popup_columns, high.popup_max_rows));
        // Values already at the range ends leave nothing to change, so normalize returns false.
        assertFalse(settings(1, 2, 1).normalize());
        assertFalse(settings(1200, 12, 12).normalize());
    }

    @Test
    void groupDefinitionFillsBlankFields() {
        GroupDefinition blank = new GroupDefinition();
        blank.id = " ";
        blank.name = null;
        blank.display_tag = null;
        blank.icon = "";
        blank.items = null;
        blank.tags = null;
        blank.patterns = null;
        blank.names = null;
        GroupDefinition wool = new GroupDefinition();
        wool.id = "minecraft_wool";
        wool.name = "Mine";

        assertTrue(blank.normalize(false));
        assertTrue(wool.normalize(false));
        // The blank id " " becomes "group", and name and display_name fall back to that id. An
        // empty icon becomes minecraft:barrier, and a null display_tag becomes an empty string.
        assertEquals(List.of("group", "group", "group", "", "minecraft:barrier"),
                List.of(blank.id, blank.name, blank.display_name, blank.display_tag, blank.icon));
        assertEquals(List.of(List.of(), List.of(), List.of(), List.of()), List.of(blank.items, blank.tags, blank.patterns, blank.names));
        // The known built-in id minecraft_wool gets the built-in display name "Wool Blocks", not
        // its own name "Mine".
        assertEquals("Wool Blocks", wool.display_name);
        // Once normalized, a definition stays as it is on the next call.
        assertFalse(blank.normalize(false));
    }

    @Test
    void groupCycleTicksAreMigratedClampedAndResolved() {
        GroupSettings settings = settings(7, 6, 6);
        // Each case is the stored cycle_ticks, then 1 to run normalize(true), then the expected
        // value. Under true, 30 and 15 both become -1. Without it, 30 stays, 0 clamps to 1, and
        // 5000 clamps to 1200.
        int[][] cases = {{30, 1, -1}, {15, 1, -1}, {30, 0, 30}, {-1, 1, -1}, {0, 0, 1}, {5000, 0, 1200}, {1200, 0, 1200}};
        for (int[] testCase : cases) {
            GroupDefinition group = new GroupDefinition();
            group.display_name = "Group";
            group.cycle_ticks = testCase[0];
            // normalize returns true exactly when cycle_ticks changed, for example {0, 0, 1} but
            // not {1200, 0, 1200}.
            assertEquals(testCase[0] != testCase[2], group.normalize(testCase[1] == 1), () -> List.of(testCase[0], testCase[1]).toString());
            assertEquals(testCase[2], group.cycle_ticks);
            // -1 means the group uses the global setting, which is 7 here. Any other value
            // overrides it.
            assertEquals(testCase[2] == -1 ? 7 : testCase[2], group.resolvedCycleTicks(settings));
        }
    }

    @Test
    void configNormalizeStampsVersionAndMigratesOnlyOlderConfigs() {
        int current = new GroupConfig().config_version;
        GroupConfig noSettings = config(current, 5);
        noSettings.settings = null;
        GroupConfig noGroups = config(current, 5);
        noGroups.groups = null;
        GroupConfig newer = config(current + 5, 30);
        GroupConfig version3 = config(3, 30);
        GroupConfig version4 = config(4, 30);

        // A missing settings object is rebuilt, and its cycle_ticks comes back as 5.
        assertTrue(noSettings.normalize());
        assertEquals(5, noSettings.settings.cycle_ticks);
        assertTrue(noGroups.normalize());
        assertEquals(List.of(), noGroups.groups);
        // A version newer than current is stamped down to current. Its groups are not migrated, so
        // only the custom group remains.
        assertTrue(newer.normalize());
        assertEquals(current, newer.config_version);
        assertEquals(1, newer.groups.size());
        assertTrue(version3.normalize());
        assertTrue(version4.normalize());
        assertEquals(current, version3.config_version);
        // Version 3 migrates: the built-ins are appended after the custom group, and its cycle of
        // 30 resets to -1.
        assertEquals(1 + GroupConfig.createDefaults().groups.size(), version3.groups.size());
        assertEquals(-1, version3.groups.get(0).cycle_ticks);
        // Version 4 gets the built-ins too, but keeps its group cycle of 30.
        assertEquals(30, version4.groups.get(0).cycle_ticks);
        // Freshly created defaults are already normal.
        assertFalse(GroupConfig.createDefaults().normalize());
    }

    @Test
    void searchQueryCombinesAlternativesExclusionsAndQuotes() {
        // '|' splits the query into alternatives, and within one alternative every word must
        // appear. -"light blue" excludes the phrase from every match. Matching ignores case.
        GroupSearchQuery query = GroupSearchQuery.parse("Red WOOL | bed -\"light blue\"");

        assertTrue(query.matches("red wool"));
        assertTrue(query.matches("blue bed"));
        assertFalse(query.matches("light blue bed"));
        // The first alternative also needs "red", and the second needs "bed".
        assertFalse(query.matches("wool"));
        // A quoted phrase keeps its word order and adjacency.
        assertFalse(GroupSearchQuery.parse("\"red wool\"").matches("wool red"));
        // An unclosed quote runs to the end of the text. "red wo" is found inside "red wool".
        assertTrue(GroupSearchQuery.parse("\"red wo").matches("red wool"));
        // The prefixes @ and # and the punctuation are dropped, leaving the words minecraft, beds
        // and red.
        assertTrue(GroupSearchQuery.parse("@minecraft #beds $%^&red").matches("minecraft red beds"));
        assertFalse(GroupSearchQuery.parse("-wool").matches("red wool"));
        // A query made only of exclusions matches any text that lacks the excluded word.
        assertTrue(GroupSearchQuery.parse("-wool").matches("red bed"));
    }

    @Test
    void searchQueryWithoutUsableTokensIsEmpty() {
        // None of these yields a usable word: a bare '-', empty alternatives, and prefixes with
        // nothing after them. An empty query matches nothing, even through mayMatch.
        for (String text : new String[] {null, "", "   ", "-", "||", "- @ #"}) {
            GroupSearchQuery query = GroupSearchQuery.parse(text);
            assertTrue(query.isEmpty(), text);
            assertFalse(query.matches("anything"), text);
            assertFalse(query.mayMatch("anything"), text);
        }
        // normalize lowercases, turns underscores into spaces, drops brackets, and collapses and
        // trims whitespace: "Iron_Ingot  (x2) " becomes "iron ingot x2".
        assertEquals("iron ingot x2", GroupSearchQuery.normalize("Iron_Ingot  (x2) "));
        assertEquals("", GroupSearchQuery.normalize(null));
    }

    /**
     * mayMatch is the looser test. It needs only the positive words present, in any order, and
     * lets text that matches only through an exclusion pass.
     */
    @Test
    void mayMatchIgnoresExclusionsAndPhraseOrder() {
        assertTrue(GroupSearchQuery.parse("red -wool").mayMatch("red wool"));
        assertFalse(GroupSearchQuery.parse("red -wool").matches("red wool"));
        assertTrue(GroupSearchQuery.parse("\"red wool\"").mayMatch("wool red"));
        assertTrue(GroupSearchQuery.parse("-wool").mayMatch("wool"));
        // Neither alternative has all its words present: "red bed" lacks bed, and "blue" is
        // absent.
        assertFalse(GroupSearchQuery.parse("red bed | blue").mayMatch("red wool"));
    }

    @Test
    void virtualTagsMatchByIdAndKind() {
        ItemStack redWool = TestGame.stack("minecraft:red_wool");
        ResourceLocation wool = new ResourceLocation("collapsible_groups:wool_blocks");
        ResourceLocation potions = new ResourceLocation("collapsible_groups:potions");

        // wool_blocks matches by the stack's id and by whether its item is a block item.
        assertTrue(VirtualItemTags.matches(wool, redWool));
        assertTrue(VirtualItemTags.matches(wool, TestGame.stack("minecraft:light_gray_wool")));
        assertTrue(VirtualItemTags.matches(wool, register("test:blue_wool", true)));
        // test:red_wool has a matching id but is not a block item, so it does not match.
        assertFalse(VirtualItemTags.matches(wool, register("test:red_wool", false)));
        // A block item with the dark_red prefix does not match either, even though its id ends in
        // _wool.
        assertFalse(VirtualItemTags.matches(wool, register("test:dark_red_wool", true)));
        assertFalse(VirtualItemTags.matches(wool, TestGame.stack("minecraft:red_bed")));
        assertTrue(VirtualItemTags.matches(new ResourceLocation("collapsible_groups:spawn_eggs"), TestGame.stack("minecraft:pig_spawn_egg")));
        assertFalse(VirtualItemTags.matches(new ResourceLocation("collapsible_groups:spawn_eggs"), TestGame.stack("minecraft:stick")));
        assertTrue(VirtualItemTags.matches(potions, TestGame.stack("minecraft:potion")));
        // Only minecraft:potion matches the potions tag. A plain item from another namespace whose
        // path is potion does not.
        assertFalse(VirtualItemTags.matches(potions, register("test:potion", false)));
        assertFalse(VirtualItemTags.matches(potions, TestGame.stack("minecraft:enchanted_book")));
        assertTrue(VirtualItemTags.isVirtual(wool));
        for (String id : List.of("collapsible_groups:nope", "minecraft:beds")) {
            ResourceLocation unknown = new ResourceLocation(id);
            assertFalse(VirtualItemTags.isVirtual(unknown), id);
            // Unknown ids get no matcher, including real registry tags such as minecraft:beds.
            assertTrue(VirtualItemTags.matcher(unknown).isEmpty(), id);
            assertFalse(VirtualItemTags.matches(unknown, redWool), id);
        }
    }

    private static GroupSettings settings(int cycleTicks, int columns, int rows) {
        GroupSettings settings = new GroupSettings();
        settings.cycle_ticks = cycleTicks;
        settings.popup_columns = columns;
        settings.popup_max_rows = rows;
        return settings;
    }

    private static GroupConfig config(int version, int cycleTicks) {
        GroupConfig config = new GroupConfig();
        config.config_version = version;
        // A mutable list, because normalizing an old version appends the built-in groups to it.
        config.groups = new ArrayList<>(List.of(GroupDefinition.pattern("custom", "Custom", "minecraft:stick", ".*")));
        config.groups.get(0).cycle_ticks = cycleTicks;
        return config;
    }

    private static ItemStack register(String id, boolean block) {
        // The key is derived from the id so each registered item gets its own key.
        String key = "test." + id;
        Item item = block ? new BlockItem(new Block(Set.of()), key, 64, Set.of()) : new Item(key, 64, Set.of());
        // Registering under the id is what gives the item a registry id that
        // VirtualItemTags.matches can read.
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return new ItemStack(item, 1);
    }
}
