/*
 * Runs whole scenarios through HostRun. A HostRun takes a script of input commands and returns a
 * text log of what was drawn (item, blit, fill, text and tooltip lines with position and z), along
 * with state and list dumps. Tests split the log on a fill that is drawn once a frame, so each
 * part holds one frame or the steps between frames. Layers can be told apart by z: 0 for the list,
 * 400 for the group badge, 800 for the popup, and higher for cursor items and tooltips inside the
 * popup. A config change needs a run that first writes the file; withConfigEdit does that, then
 * edits the file, and runs on the same HostRun start from the edited config.
 */
package com.privalix.collapsiblegroups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * One test a job of shared/JOBS.md that needs woven classes, each through the host program. The
 * collapsed JEI list is a grid from 313,13 in 18 px cells, six a row: stone, wool, dirt, beds,
 * stick, potions, enchanted books, spawn eggs. Mouse 335,17 is the wool cell; 335,35 the eggs.
 */
class HostJobsTest {
    private static final String WOOL_CELL = "335 17";
    private static final String EGG_CELL = "335 35";

    /**
     * Prints the whole log on failure, since that is the only view into what the host drew.
     */
    private static void assertHas(String output, String... lines) {
        for (String line : lines) {
            assertTrue(output.contains(line), () -> "missing '" + line + "' in:\n" + output);
        }
    }

    private static void assertLacks(String output, String... lines) {
        for (String line : lines) {
            assertFalse(output.contains(line), () -> "unexpected '" + line + "' in:\n" + output);
        }
    }

    private static void editConfig(HostRun host, String from, String to) {
        Path config = host.gameDir.resolve("config/collapsible_groups_1201/groups.json5");
        try {
            String text = Files.readString(config);
            // Fails fast if the written default text no longer contains the expected fragment,
            // rather than letting the replace do nothing.
            assertTrue(text.contains(from), from);
            Files.writeString(config, text.replace(from, to));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Starts once so the config is written, then edits it. */
    private static HostRun withConfigEdit(String from, String to) {
        HostRun host = new HostRun();
        host.run("list");
        editConfig(host, from, to);
        return host;
    }

    @Test
    void modStartRegistersMixinsEventsAndDecorators() {
        // The added stick is the ninth list entry, index 8. In the six-wide grid that is row 2,
        // column 3, giving x 313 + 2×18 = 349 and y 31, which is where the badge is drawn.
        String output = new HostRun().run("add minecraft:stick {\"collapsible_groups_1201_render_group\":\"minecraft_beds\"}",
                "mouse " + WOOL_CELL, "frame");
        // Mixin config applied: the list is collapsed. Forge bus: the group tooltip. Mod bus: the
        // decorator draws the badge on a plain item carrying a render group.
        assertHas(output, "item 331,13 minecraft:white_wool z=0", "item 331,31 minecraft:pig_spawn_egg z=0",
                "tooltip 335,17 [Wool Blocks | 16 items", "blit 349,31 collapsible_groups_1201:textures/gui/group_icon.png 16x16 z=400");
    }

    @Test
    void jeiPluginResolvesGroupsAtStart() {
        // Five groups have members in the test list: wool, beds, potions, enchanted books and
        // spawn eggs.
        assertHas(new HostRun().run(), "Resolved 5 JEI item groups for Forge 1.20.1");
    }

    @Test
    void collapsedListShowsEachGroupOnceAtItsFirstMembersPlace() {
        // Each list line gives the index, the x and y of the cell, and the stack. Grouped stacks
        // appear once, as their representative.
        String list = new HostRun().run("list");
        assertHas(list, """
                0 313 13 minecraft:stone
                1 331 13 minecraft:white_wool
                2 349 13 minecraft:dirt
                3 367 13 minecraft:white_bed
                4 385 13 minecraft:stick
                5 403 13 minecraft:potion{Potion:"minecraft:water"}
                6 313 31 minecraft:enchanted_book{StoredEnchantments:[{id:"minecraft:sharpness",lvl:1}]}
                7 331 31 minecraft:pig_spawn_egg
                """);
        assertLacks(list, "8 349 31");
        // A group copied with its id kept still shows at its own place, and so does the first.
        assertHas(withConfigEdit("\"id\": \"minecraft_beds\"", "\"id\": \"minecraft_wool\"").run("list"),
                "1 331 13 minecraft:white_wool\n", "3 367 13 minecraft:white_bed\n");
    }

    @Test
    void searchShowsMatchedMembersAndOpensTheirRecipes() {
        // A search with search_group_contents on puts matched members in the representatives'
        // cells. Left-click opens the member's output recipes, right-click its input recipes.
        // Clearing the search restores the plain list.
        String output = new HostRun().run("search red", "list", "frame", "click left 317 17", "state",
                "screen inventory", "click right 317 17", "state", "screen inventory", "search", "frame");
        // The text after the first split is the first drawn frame, and the text after the second
        // is the frame after the search is cleared.
        String[] frames = output.split("item 313,13 ");
        // The list dump still reports the representatives, while the frame draws red wool and red
        // bed in their cells.
        assertHas(output, "0 313 13 minecraft:white_wool\n1 331 13 minecraft:white_bed\n", "screen recipes OUTPUT minecraft:red_wool",
                "screen recipes INPUT minecraft:red_wool");
        assertTrue(frames[1].startsWith("minecraft:red_wool z=0\nitem 331,13 minecraft:red_bed z=0"), output);
        assertTrue(frames[2].startsWith("minecraft:stone"), output);

        HostRun representativesOnly = withConfigEdit("\"search_group_contents\": true", "\"search_group_contents\": false");
        // With member search off, only representatives are searched, and neither white wool nor
        // white bed contains "red".
        assertLacks(representativesOnly.run("search red", "list"), " 313 13 ");
        assertHas(representativesOnly.run("search white", "list", "click left 317 17", "state"),
                "0 313 13 minecraft:white_wool", "screen recipes OUTPUT minecraft:white_wool");
    }

    @Test
    void listDrawsCyclingVariantsAndBadgesButNotBookmarks() {
        // Middle-click, hover and the a key bookmark white wool from the popup; escape then closes
        // it. The mouse moves to 0,0 so no tooltip covers the grid.
        String output = new HostRun().run("click middle " + WOOL_CELL, "mouse 235 66", "key a", "key escape", "mouse 0 0",
                "frame", "wait 250", "frame");
        String[] frames = output.split("fill 125,37 to 301,203");
        assertHas(frames[1], "item 331,13 minecraft:white_wool z=0", "blit 331,13 collapsible_groups_1201:textures/gui/group_icon.png",
                "item 5,13 minecraft:white_wool z=0");
        // At 50 ms a tick, a cycle of 5 ticks lasts 250 ms, so one wait moves the wool cell on to
        // the next variant. The bookmark at 5,13 keeps its stack and never gets a badge.
        assertHas(frames[2], "item 331,13 minecraft:orange_wool z=0", "item 5,13 minecraft:white_wool z=0");
        assertLacks(frames[2], "blit 5,13");

        HostRun slowWool = withConfigEdit("\"cycle_ticks\": 5", "\"cycle_ticks\": 20");
        // With 20 ticks the variant lasts 1000 ms: it is still white after 250 ms and has changed
        // once 250 + 750 ms have passed.
        assertHas(slowWool.run("wait 250", "frame", "wait 750", "frame"), "item 331,13 minecraft:white_wool z=0",
                "item 331,13 minecraft:orange_wool z=0");
        HostRun noBadge = withConfigEdit("\"show_group_overlay\": true", "\"show_group_overlay\": false");
        assertLacks(noBadge.run("frame"), "group_icon.png");
    }

    @Test
    void groupTooltipOnlyOnTheListRepresentative() {
        String output = new HostRun().run("mouse " + WOOL_CELL, "frame", "advanced on", "frame", "advanced off",
                "click middle " + WOOL_CELL, "mouse 235 66", "frame");
        // Advanced tooltips add the group's display tag. A popup member shows its own item tooltip
        // above the popup.
        assertHas(output, "tooltip 335,17 [Wool Blocks | 16 items | Middle-click to show all] z=0",
                "tooltip 335,17 [Wool Blocks | #collapsible_groups:wool_blocks | 16 items | Middle-click to show all] z=0",
                "tooltip 235,66 [White Wool] z=1400");
    }

    @Test
    void middleClickTogglesThePopupBesideTheClick() {
        String output = new HostRun().run("click middle " + WOOL_CELL, "frame", "click middle " + WOOL_CELL, "frame");
        String[] frames = output.split("fill 125,37 to 301,203");
        // The popup is drawn beside the cell that was clicked, and a second middle-click closes it
        // again.
        assertHas(frames[1], "fill 224,27 to 344,123 #F0101010 z=800", "text 252,33 \"Wool Blocks\" z=800");
        assertLacks(frames[2], "z=800");
        assertLacks(withConfigEdit("\"open_with_middle_mouse\": true", "\"open_with_middle_mouse\": false")
                .run("click middle " + WOOL_CELL, "frame"), "z=800");
    }

    @Test
    void popupShowsHeaderGridHighlightsCarriedStackAndHidesJeiTooltips() {
        // The search finds the sheep egg, so middle-clicking that cell opens the egg group focused
        // on it. The second frame is in creative with cursor giving, where clicking a member puts
        // it on the cursor.
        String output = new HostRun().run("search sheep", "click middle 317 17", "mouse 313 13", "frame", "search", "advanced on",
                "cheat on", "screen creative", "givemode mouse", "click middle " + EGG_CELL, "click left 235 106", "frame");
        String[] frames = output.split("fill \\d+,\\d+ to \\d+,\\d+ #FFC6C6C6");
        // sheep is the 45th egg, on row 8 of 8: the grid scrolls it into view and highlights it.
        assertHas(frames[1], "fill 206,27 to 326,199 #F0101010 z=800", "text 234,33 \"Spawn Eggs\" z=800",
                "text 234,44 \"45 items\" z=800", "text 315,32 \"×\" z=800", "text 216,66 \"Search...\" z=800",
                "item 212,83 minecraft:dolphin_spawn_egg z=800", "item 248,173 minecraft:sheep_spawn_egg z=800",
                "blit 248,173 collapsible_groups_1201:textures/gui/search_highlight.png 16x16 z=860");
        assertLacks(frames[1], "tooltip", "minecraft:allay_spawn_egg");
        // The header tag is cut down to fit the popup's width.
        assertHas(frames[2], "text 252,62 \"#collapsibl\" z=800", "item 227,98 minecraft:allay_spawn_egg z=1300");
    }

    @Test
    void popupSearchBoxFiltersTheMembers() {
        // Text typed before the box is clicked is not entered. Backspace drops one character, and
        // ctrl+backspace drops the last word. Enter leaves the box empty and unfocused, so the x
        // typed after it is lost. The field stops after 80 characters, 79 a's and the b.
        String output = new HostRun().run("click middle " + EGG_CELL, "type pig", "click left 240 85", "type cow pigs",
                "key backspace", "frame", "hold ctrl", "key backspace", "free ctrl", "frame", "key delete", "frame", "key enter",
                "type x", "frame", "click left 240 85", "type " + "a".repeat(79) + "bcdefg", "frame", "click left 330 88", "frame");
        String[] frames = output.split("#FFC6C6C6 z=0");
        assertHas(frames[1], "text 234,84 \"cow pig\" z=800", "text 254,151 \"No matches\" z=800");
        // Only the cow egg matches "cow ", so the second cell stays empty.
        assertHas(frames[2], "text 234,84 \"cow \" z=800", "item 230,101 minecraft:cow_spawn_egg z=800");
        assertLacks(frames[2], "item 248,101");
        assertHas(frames[3], "text 234,84 \"\" z=800", "item 230,101 minecraft:allay_spawn_egg z=800");
        assertHas(frames[4], "text 234,84 \"Search...\" z=800");
        // The field shows the end of its text, which stops at the b: the characters c to g were
        // never accepted.
        assertHas(frames[5], "text 234,84 \"aaaaaaaaaaaaab\" z=800", "No matches");
        assertHas(frames[6], "text 234,84 \"\" z=800", "item 230,101 minecraft:allay_spawn_egg z=800");
    }

    @Test
    void popupScrollsByWheelAndScrollbar() {
        // Each scroll moves one row of six. Clicking the scrollbar track and scrolling again moves
        // the view further down.
        String output = new HostRun().run("click middle " + EGG_CELL, "mouse 250 150", "scroll down", "frame", "scroll up",
                "scroll up", "frame", "click left 341 205", "scroll down", "frame");
        String[] frames = output.split("#FFC6C6C6 z=0");
        // One row down, cat, the seventh egg, is at the top-left cell, and the scrollbar thumb
        // spans y 114 to 195.
        assertHas(frames[1], "item 230,101 minecraft:cat_spawn_egg z=800", "fill 340,114 to 342,195 #FFA0A0A0 z=800");
        assertHas(frames[2], "item 230,101 minecraft:allay_spawn_egg z=800");
        assertHas(frames[3], "item 230,101 minecraft:dolphin_spawn_egg z=800", "fill 340,128 to 342,209 #FFA0A0A0 z=800");
    }

    @Test
    void popupMemberClickOpensRecipesAndThePopupFollowsOrCloses() {
        String reopen = "click middle " + EGG_CELL;
        // After a member click opens recipes, the popup follows onto the recipe screen. It closes
        // on another screen, a click outside, the click at 335,54, escape, or hiding JEI.
        String output = new HostRun().run(reopen, "click left 253 106", "state", "frame", "click right 271 106", "state",
                "screen other", "frame", "screen inventory", reopen, "click left 100 100", "frame", reopen, "click left 335 54",
                "frame", reopen, "key escape", "state", "frame", reopen, "jei hide", "frame");
        // Either backdrop fill marks a frame, because the recipe screens draw the second colour.
        String[] frames = output.split("#(FFC6C6C6|80101010) z=0");
        assertHas(frames[0], "screen recipes OUTPUT minecraft:axolotl_spawn_egg");
        assertHas(frames[1], "text 252,51 \"Spawn Eggs\" z=800", "screen recipes INPUT minecraft:bat_spawn_egg");
        assertHas(frames[4], "screen InventoryScreen");
        for (int frame = 2; frame <= 6; frame++) {
            assertLacks(frames[frame], "z=800");
        }
    }

    @Test
    void cheatModeGivesMembersOrPutsThemOnTheCursor() {
        String output = new HostRun().run("cheat on", "click middle " + EGG_CELL, "click left 253 106", "hold shift",
                "click right 253 106", "free shift", "state", "screen creative", "givemode mouse", "click middle " + EGG_CELL,
                "click left 235 106", "state");
        // With cheat on, a click gives one member and shift-right-click gives 64, straight into
        // the inventory. Under creative mouse giving, the member lands on the cursor instead.
        assertHas(output, "screen InventoryScreen\ncarried empty\ninventory [1 minecraft:axolotl_spawn_egg, 64 minecraft:axolotl_spawn_egg]",
                "screen CreativeModeInventoryScreen\ncarried 1 minecraft:allay_spawn_egg");
        assertLacks(output, "screen recipes");
    }

    @Test
    void bookmarkKeyTogglesTheHoveredMember() {
        String output = new HostRun().run("click middle " + EGG_CELL, "mouse 253 106", "key a", "state", "key a", "state");
        assertHas(output, "bookmarks [1 minecraft:axolotl_spawn_egg]\n", "bookmarks []\n");
        // The order proves the second key press removed the bookmark the first one added.
        assertTrue(output.indexOf("bookmarks [1") < output.lastIndexOf("bookmarks []"), output);
    }

    @Test
    void ingredientsAddedOrRemovedAtRunTimeRegroupWithTheConfigReloaded() {
        HostRun host = new HostRun();
        // The config edit runs between the two command lists. Changing the ingredient list reloads
        // it, so the badge disappears while the potions regroup.
        String output = host.run(List.of("frame"), () -> editConfig(host, "\"show_group_overlay\": true", "\"show_group_overlay\": false"), List.of("add minecraft:potion {\"Potion\":\"minecraft:strength\"}", "remove minecraft:potion {\"Potion\":\"minecraft:water\"}",
                "list", "mouse 407 17", "frame"));
        String[] parts = output.split("bookmarks ");
        assertHas(parts[0], "blit 403,13 collapsible_groups_1201:textures/gui/group_icon.png");
        // Water is removed and strength added, so healing becomes the first member and the group
        // still counts 3.
        assertHas(parts[1], "5 403 13 minecraft:potion{Potion:\"minecraft:healing\"}\n6 313 31", "tooltip 407,17 [Potions | 3 items");
        assertLacks(parts[1], "8 349 31", "group_icon.png");
        // A refresh while a representative is hovered indexes that member's own tooltip, not the group's.
        assertHas(new HostRun().run("mouse " + EGG_CELL, "add minecraft:stone {\"x\":1}", "click middle " + EGG_CELL,
                "click left 240 85", "type middle", "frame"), "No matches");
    }

    @Test
    void renderGroupStacksGetTheBadgeExceptInsideThePopup() {
        String tagged = " {\"collapsible_groups_1201_render_group\":\"minecraft_wool\"}";
        String output = new HostRun().run("add minecraft:white_wool" + tagged, "add minecraft:dirt" + tagged,
                "click middle " + WOOL_CELL, "frame");
        // Tagged white wool joins the wool group and takes no cell of its own, so tagged dirt
        // becomes entry 8 at 349,31 and gets the badge. Plain dirt and the member drawn in the
        // popup get none.
        assertHas(output, "item 349,13 minecraft:dirt z=0", "item 349,31 minecraft:dirt{collapsible_groups_1201_render_group:\"minecraft_wool\"} z=0",
                "blit 349,31 collapsible_groups_1201:textures/gui/group_icon.png 16x16 z=400",
                "item 302,97 minecraft:white_wool{collapsible_groups_1201_render_group:\"minecraft_wool\"} z=800");
        assertLacks(output, "blit 349,13", "blit 302,97");
    }
}
