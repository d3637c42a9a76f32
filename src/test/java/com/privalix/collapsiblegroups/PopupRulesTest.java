package com.privalix.collapsiblegroups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import mezz.jei.common.Internal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Popup layout, keys and scrolling, on the inventory screen (a 176 px container centred in 427x240). */
class PopupRulesTest {
    private final GroupPopup popup = GroupPopup.INSTANCE;
    private Screen inventory;
    private ResolvedGroup eggs;
    private ResolvedGroup wool;

    @BeforeEach
    void start() {
        TestGame.start(null);
        inventory = Minecraft.m_91087_().f_91080_;
        eggs = GroupController.INSTANCE.findGroup(TestGame.stack("minecraft:pig_spawn_egg")).orElseThrow();
        wool = GroupController.INSTANCE.findGroup(TestGame.stack("minecraft:red_wool")).orElseThrow();
    }

    @AfterEach
    void close() {
        popup.close();
    }

    private List<String> frame(Screen screen) {
        GuiGraphics guiGraphics = new GuiGraphics();
        popup.render(screen, guiGraphics, 0, 0);
        return guiGraphics.log();
    }

    /** Draws a frame and returns the panel's first fill: x, y, right, bottom. */
    private String panel(Screen screen) {
        List<String> log = frame(screen);
        return log.isEmpty() ? "closed" : log.get(0).replaceAll("fill (\\d+),(\\d+) to (\\d+),(\\d+) .*", "$1 $2 $3 $4");
    }

    private String grid() {
        return String.join("\n", frame(inventory));
    }

    @Test
    void placedBesideTheContainerOrNearTheClickAndKeptOnScreen() {
        popup.toggle(eggs, inventory);
        assertEquals("303 34 423 206", panel(inventory));
        popup.close();
        GroupController.INSTANCE.settings().popup_columns = 7;
        popup.toggle(eggs, inventory);
        // 138 px fits neither beside the container: the panel keeps the screen's right edge.
        assertEquals("285 34 423 206", panel(inventory));
        GroupController.INSTANCE.settings().popup_columns = 2;
        GroupController.INSTANCE.settings().popup_max_rows = 12;
        popup.close();
        popup.toggle(eggs, inventory);
        // Twelve rows of a long list don't fit 240 px: the rows are cut so every member can be scrolled to.
        assertEquals("303 7 351 233", panel(inventory));
        GroupController.INSTANCE.settings().popup_columns = 6;
        GroupController.INSTANCE.settings().popup_max_rows = 6;
        popup.close();
        popup.toggle(eggs, inventory, 10, 230);
        // Left of the screen is clamped to 4; no room below the click, so it goes above.
        assertEquals("4 48 124 220", panel(inventory));
        popup.close();
        popup.toggle(wool, inventory, 420, 20);
        assertEquals("303 30 423 126", panel(inventory));
        popup.close();
        Screen other = new Screen();
        other.init(427, 240);
        popup.toggle(wool, other);
        assertEquals("303 72 423 168", panel(other));
    }

    @Test
    void keysReachTheSearchBoxOnlyWhileItIsFocused() {
        popup.toggle(eggs, inventory, 335, 35);
        grid();
        assertFalse(popup.charTyped('x'));
        assertFalse(popup.keyPressed(GLFW.GLFW_KEY_B, 0));
        assertTrue(popup.mouseClicked(240, 85, 0));
        for (char typed : "cow \u0007 \uD83D\uDC37".toCharArray()) {
            assertTrue(popup.charTyped(typed));
        }
        assertTrue(popup.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0));
        assertTrue(grid().contains("text 234,84 \"cow  \" z=800"), grid());
        InputConstants.HELD_KEYS.add(GLFW.GLFW_KEY_LEFT_CONTROL);
        popup.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0);
        InputConstants.HELD_KEYS.clear();
        assertTrue(grid().contains("text 234,84 \"\" z=800"), grid());
        assertTrue(popup.keyPressed(GLFW.GLFW_KEY_A, 0));
        assertTrue(popup.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0));
        assertFalse(popup.isOpen());
    }

    @Test
    void scrollingAndClicksStayWithinTheGrid() {
        popup.toggle(wool, inventory, 335, 17);
        grid();
        assertTrue(popup.mouseScrolled(250, 70, -1.0));
        popup.close();
        popup.toggle(eggs, inventory, 335, 35);
        grid();
        assertTrue(popup.mouseScrolled(10, 10, -1.0));
        assertTrue(grid().contains("item 230,101 minecraft:allay_spawn_egg"));
        popup.mouseClicked(341, 208, 0);
        popup.mouseScrolled(250, 150, -1.0);
        assertTrue(grid().contains("item 230,101 minecraft:dolphin_spawn_egg"));
        popup.mouseScrolled(250, 150, 3.0);
        assertTrue(grid().contains("item 230,101 minecraft:cat_spawn_egg"));
        popup.mouseClicked(341, 101, 0);
        assertTrue(grid().contains("item 230,101 minecraft:allay_spawn_egg"));
        // A gap between two cells and an empty cell are consumed without opening recipes.
        assertTrue(popup.mouseClicked(247, 105, 0));
        popup.mouseClicked(341, 208, 0);
        grid();
        assertTrue(popup.mouseClicked(288, 195, 0));
        assertEquals(inventory, Minecraft.m_91087_().f_91080_);
        assertFalse(popup.mouseReleased(0));
    }

    @Test
    void cheatGiveSwallowsOnlyThatButtonsRelease() {
        Internal.cheatItemsEnabled = true;
        try {
            popup.toggle(eggs, inventory, 335, 35);
            grid();
            assertTrue(popup.mouseClicked(235, 106, 1));
            assertFalse(popup.mouseReleased(0));
            assertTrue(popup.mouseReleased(1));
            assertFalse(popup.mouseReleased(1));
            assertEquals("[1 minecraft:allay_spawn_egg]", Minecraft.m_91087_().f_91074_.inventory.stream()
                    .map(stack -> stack.getCount() + " " + stack).toList().toString());
        } finally {
            Internal.cheatItemsEnabled = false;
            Minecraft.m_91087_().f_91074_.inventory.clear();
        }
    }
}
