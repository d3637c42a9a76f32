/*
 * Checks the groups config file from both sides: what is left on disk and what
 * GroupController.INSTANCE resolves from it. Each test passes TestGame.start a config text, or
 * null when no file exists yet, and then inspects TestGame.CONFIG and the groups. readConfig
 * parses the file back leniently because the written file opens with a block comment. groupOf
 * turns a lookup into the claiming group's id, or null. The controller is a shared singleton, so
 * every test starts the game itself before asserting anything.
 */
package com.privalix.collapsiblegroups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigFileTest {
    /**
     * The group lists two items because a group that resolves to a single member claims nothing,
     * as firstEnabledGroupClaimsAndSmallGroupsLeaveStacksFree in GroupResolutionTest shows.
     */
    private static final String STICKS = "{id: 'sticks', display_name: 'Sticks', items: ['minecraft:stick', 'minecraft:dirt']}";
    /**
     * The number of built-in groups. A migrated file must hold the user's groups plus exactly this
     * many.
     */
    private static final int DEFAULT_COUNT = GroupConfig.createDefaults().groups.size();

    @Test
    void firstStartWritesCommentedTagOnlyBuiltInGroups() throws IOException {
        // With null there is no config file, so the built-in defaults are written out.
        TestGame.start(null);

        assertTrue(Files.readString(TestGame.CONFIG).startsWith("/*\n * Collapsible Groups - client-only JEI group configuration"));
        List<String> ids = new ArrayList<>();
        for (JsonElement element : readConfig().getAsJsonArray("groups")) {
            JsonObject group = element.getAsJsonObject();
            ids.add(group.get("id").getAsString());
            // Built-in groups select members by exactly one tag and write none of the list or
            // collapse keys, so the file stays short.
            assertEquals(1, group.getAsJsonArray("tags").size(), group.toString());
            for (String key : List.of("items", "patterns", "names", "start_collapsed")) {
                assertFalse(group.has(key), key + " in " + group);
            }
        }
        // The file keeps the order of createDefaults, and group order matters because the first
        // enabled group claims a stack.
        assertEquals(GroupConfig.createDefaults().groups.stream().map(group -> group.id).toList(), ids);
        assertEquals("minecraft_wool", groupOf("minecraft:red_wool"));
    }

    @Test
    void editedFileWithCommentsIsUsedAndNotRewritten() throws IOException {
        // Comments and unquoted keys are json5 syntax. A current version with valid values needs
        // no normalizing, so the file must survive byte for byte.
        String text = """
                // my own groups
                {
                  /* current version */ config_version: 12,
                  groups: [%s]
                }
                """.formatted(STICKS);
        TestGame.start(text);

        assertEquals("sticks", groupOf("minecraft:stick"));
        // A user file replaces the defaults entirely: with only sticks configured, red wool is no
        // longer grouped.
        assertNull(groupOf("minecraft:red_wool"));
        assertEquals(text, Files.readString(TestGame.CONFIG));
    }

    @Test
    void outOfRangeValuesAreClampedAndRewritten() throws IOException {
        // Every value here is outside its range: global cycle_ticks 0, columns 40, rows 0, and a
        // group cycle of 5000.
        TestGame.start("{config_version: 12, settings: {cycle_ticks: 0, popup_columns: 40, popup_max_rows: 0}, groups: ["
                + "{id: 'sticks', display_name: 'Sticks', cycle_ticks: 5000, items: ['minecraft:stick', 'minecraft:dirt']}]}");

        GroupSettings settings = GroupController.INSTANCE.settings();
        // Clamped to the range ends: 0 becomes 1, 40 becomes 12, and 0 becomes 1.
        assertEquals(List.of(1, 12, 1), List.of(settings.cycle_ticks, settings.popup_columns, settings.popup_max_rows));
        // A per-group cycle clamps to the same ceiling, so 5000 becomes 1200.
        assertEquals(1200, GroupController.INSTANCE.findGroup(TestGame.stack("minecraft:stick")).orElseThrow().cycleTicks());
        JsonObject written = readConfig();
        // The rewrite also writes the boolean settings with their values, true here. parseString
        // is lenient, so the unquoted expected text compares equal as a JSON tree.
        assertEquals(JsonParser.parseString("{cycle_ticks: 1, open_with_middle_mouse: true, search_group_contents: true,"
                + " popup_columns: 12, popup_max_rows: 1}"), written.get("settings"));
        assertEquals(1200, written.getAsJsonArray("groups").get(0).getAsJsonObject().get("cycle_ticks").getAsInt());
    }

    @Test
    void olderVersionMigratesBuiltInGroupsKeepingUserChoices() throws IOException {
        // Version 5 is older than current, so loading migrates the file. The old minecraft_beds
        // entry mixes choices the user may change with fields that belong to the built-in group.
        TestGame.start("{config_version: 5, groups: [" + STICKS + ", {id: 'minecraft_beds', name: 'Old', enabled: false,"
                + " cycle_variants: false, cycle_ticks: 40, show_group_overlay: false, icon: 'minecraft:red_bed',"
                + " tags: ['minecraft:wool'], items: ['minecraft:stick'], patterns: ['.*'], names: ['bed']}]}");

        JsonObject written = readConfig();
        assertEquals(new GroupConfig().config_version, written.get("config_version").getAsInt());
        JsonArray groups = written.getAsJsonArray("groups");
        // Beds is a built-in id, so it merges into its default instead of being duplicated: one
        // user group plus every default.
        assertEquals(1 + DEFAULT_COUNT, groups.size());
        assertEquals("sticks", groups.get(0).getAsJsonObject().get("id").getAsString());
        // Kept from the user: enabled, icon, cycle_variants, cycle_ticks and show_group_overlay.
        // Reset to the built-in: name, display name, display tag and tags. Dropped: items,
        // patterns and names.
        assertEquals(JsonParser.parseString("{id: 'minecraft_beds', name: 'Beds', display_name: 'Beds',"
                + " display_tag: 'minecraft:beds', enabled: false, icon: 'minecraft:red_bed', cycle_variants: false,"
                + " cycle_ticks: 40, show_group_overlay: false, tags: ['minecraft:beds']}"), groups.get(1));
        assertEquals("minecraft_wool", groupOf("minecraft:red_wool"));
        // The migrated beds group is still disabled, so red bed stays ungrouped.
        assertNull(groupOf("minecraft:red_bed"));
    }

    @Test
    void legacyGroupsJsonIsMigratedToJson5() throws IOException {
        TestGame.start(null);
        // Only the older groups.json remains beside the expected groups.json5.
        Files.delete(TestGame.CONFIG);
        Files.writeString(TestGame.CONFIG.resolveSibling("groups.json"), "{config_version: 12, groups: [" + STICKS + "]}");

        GroupConfig config = ConfigFiles.loadGroups();

        assertEquals(List.of("sticks"), config.groups.stream().map(group -> group.id).toList());
        // The groups are read from groups.json, and a json5 file with the comment header is
        // written in its place.
        assertTrue(Files.readString(TestGame.CONFIG).startsWith("/*"));
        assertEquals("sticks", readConfig().getAsJsonArray("groups").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    void emptyFileGetsDefaultsAndBrokenFileIsLeftOnDisk() throws IOException {
        // An empty file counts as no configuration, so the defaults are written and used.
        TestGame.start("");
        assertEquals(DEFAULT_COUNT, readConfig().getAsJsonArray("groups").size());
        assertEquals("minecraft_wool", groupOf("minecraft:red_wool"));

        // Cut off before its closing brackets, so it cannot be parsed.
        String broken = "{config_version: 12, groups: [{id: 'sticks', items: ['minecraft:stick', 'minecraft:dirt']";
        TestGame.start(broken);
        // A file that fails to parse is not overwritten, which keeps the user's text for hand
        // repair.
        assertEquals(broken, Files.readString(TestGame.CONFIG));
        assertNull(groupOf("minecraft:stick"));
        // In memory the game falls back to the built-in groups: the sticks group never loaded, and
        // wool is still grouped.
        assertEquals("minecraft_wool", groupOf("minecraft:red_wool"));
    }

    private static JsonObject readConfig() throws IOException {
        // JsonParser.parseReader makes the reader lenient, which is what lets the header comment
        // and json5 syntax through.
        return JsonParser.parseReader(new JsonReader(new StringReader(Files.readString(TestGame.CONFIG)))).getAsJsonObject();
    }

    private static String groupOf(String itemId) {
        return GroupController.INSTANCE.findGroup(TestGame.stack(itemId)).map(ResolvedGroup::id).orElse(null);
    }
}
