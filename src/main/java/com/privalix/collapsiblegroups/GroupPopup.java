/*
 * Shows one group's members in a floating panel drawn over a screen, with a search box and
 * scrolling when the group is long, and routes clicks on members to JEI recipe lookup, cheat-mode
 * giving or bookmarking. A single enum instance holds all state: the open group, its owner screen,
 * the query, the scroll row and the layout. `toggle` opens or closes the panel. Each `render`
 * first recomputes the layout through `calculateLayout`, then draws. The input handlers hit-test
 * against the coordinates stored by the latest render. The panel closes itself when its owner
 * screen changes, unless a JEI recipe screen replaces it after `prepareForRecipeScreenTransition`,
 * and it also closes when `GroupController` reports that the JEI list is not displayed.
 */
package com.privalix.collapsiblegroups;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Popup panel listing the members of a group, with an optional search box and scrolling for long lists.
 */
public enum GroupPopup {
    /**
     * The sole instance, so at most one popup is open at a time and every caller shares its
     * fields.
     */
    INSTANCE;

    private static final ResourceLocation GROUP_OVERLAY = new ResourceLocation(CollapsibleGroupsMod.MOD_ID, "textures/gui/group_icon.png");
    private static final ResourceLocation SEARCH_HIGHLIGHT_OVERLAY = new ResourceLocation(CollapsibleGroupsMod.MOD_ID, "textures/gui/search_highlight.png");

    /**
     * Pixel sizes for the layout; elsewhere the grid uses an 18px pitch per slot, a 16px item plus
     * a 2px gap.
     */
    private static final int HEADER_HEIGHT = 34;
    private static final int SEARCH_HEIGHT = 18;
    private static final int SEARCH_GAP = 4;
    private static final int SEARCH_MAX_LENGTH = 80;

    /**
     * A null group means the popup is closed; `isOpen`, `render` and every input handler check it
     * first.
     */
    private ResolvedGroup group;
    private Screen ownerScreen;

    /**
     * Index of the first visible grid row; `calculateLayout` clamps it to 0..maxScrollRows on
     * every render.
     */
    private int scrollRow;
    private String searchQuery = "";
    private boolean searchFocused;
    /**
     * Set by `calculateLayout` from the full member count; it enables the search box, search
     * clicks and typed input.
     */
    private boolean longList;
    /**
     * Members matching searchQuery. Drawing, hit-testing and all scroll math index into this list,
     * and it is rebuilt only by `refreshFilteredMembers`.
     */
    private List<ItemStack> filteredMembers = List.of();

    /**
     * Layout fields are recomputed from the window size and settings on every render; clicks and
     * scrolls use the values from the last frame.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int gridX;
    private int gridY;
    private int columns;
    private int visibleRows;
    private int closeX;
    private int closeY;
    private int searchX;
    private int searchY;
    private int searchWidth;
    private int clearSearchX;
    private int scrollTrackX;
    private int scrollTrackY;
    private int scrollTrackHeight;
    private int scrollThumbY;
    private int scrollThumbHeight;
    /**
     * True only while `render` draws a member tooltip; it is reset in a finally block even if
     * drawing throws.
     */
    private boolean renderingMemberTooltip;

    /**
     * One-shot permission for `render` to adopt a JEI recipe screen as the new owner instead of
     * closing.
     */
    private boolean allowRecipeScreenTransition;
    /**
     * Last JEI filter text seen by `syncRegularSearchPosition`, so it auto-scrolls only when that
     * text changes.
     */
    private String lastJeiFilterText = "";

    /**
     * Mouse position from the last render, used by `keyPressed`, which receives no coordinates; -1
     * falls left of the grid, so no member is hovered.
     */
    private int lastMouseX = -1;
    private int lastMouseY = -1;
    /**
     * Button whose press gave an item in cheat mode; `mouseReleased` swallows the matching release
     * once, then resets this to -1.
     */
    private int consumedCheatReleaseButton = -1;

    /** Screen-space click where the popup should appear, or -1/-1 to place it beside the screen. */
    private int anchorX = -1;
    private int anchorY = -1;

    /**
     * Opens without an anchor, so `calculateLayout` places the panel beside the screen's container
     * area.
     */
    public void toggle(ResolvedGroup newGroup, Screen screen) {
        toggle(newGroup, screen, -1, -1);
    }

    /**
     * A null argument closes the popup. Clicking the same group on the same screen closes it
     * again. Any other call replaces the group and resets every per-popup field, while longList
     * and the layout wait for the next render.
     */
    public void toggle(ResolvedGroup newGroup, Screen screen, int clickedX, int clickedY) {
        if (newGroup == null || screen == null) {
            close();
            return;
        }
        // Comparison is by reference, so a different ResolvedGroup object for the same group opens
        // it afresh rather than closing.
        if (group == newGroup && ownerScreen == screen) {
            close();
            return;
        }

        group = newGroup;
        ownerScreen = screen;
        anchorX = clickedX;
        anchorY = clickedY;
        scrollRow = 0;
        searchQuery = "";
        searchFocused = false;
        allowRecipeScreenTransition = false;
        lastJeiFilterText = "";
        lastMouseX = -1;
        lastMouseY = -1;
        consumedCheatReleaseButton = -1;
        // Filters with the empty query just set, so the list starts unfiltered.
        refreshFilteredMembers();
    }

    /**
     * Resets everything `toggle` sets, plus longList and the filtered list. Layout fields keep
     * stale values but are unused while group is null.
     */
    public void close() {
        group = null;
        ownerScreen = null;
        scrollRow = 0;
        searchQuery = "";
        searchFocused = false;
        longList = false;
        filteredMembers = List.of();
        allowRecipeScreenTransition = false;
        lastJeiFilterText = "";
        lastMouseX = -1;
        lastMouseY = -1;
        consumedCheatReleaseButton = -1;
        anchorX = -1;
        anchorY = -1;
    }

    public boolean isOpen() {
        return group != null;
    }

    /** True while this popup draws the tooltip of a hovered member. */
    public boolean isRenderingMemberTooltip() {
        return renderingMemberTooltip;
    }

    public void prepareForRecipeScreenTransition() {
        // Arms the transition only while a popup is open; `render` consumes it on the first screen
        // change it sees.
        if (group != null) allowRecipeScreenTransition = true;
    }

    public void render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (group == null) return;
        // Any other screen closes the popup, except that an armed transition lets it follow once
        // onto a JEI recipe screen.
        if (screen != ownerScreen) {
            if (allowRecipeScreenTransition && isJeiRecipeScreen(screen)) {
                ownerScreen = screen;
                allowRecipeScreenTransition = false;
            } else {
                close();
                return;
            }
        }
        if (!GroupController.INSTANCE.isJeiListDisplayed()) {
            close();
            return;
        }

        // Saved so `keyPressed` can find the hovered member for the bookmark key.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        // Layout runs first because `syncRegularSearchPosition` reads this frame's columns,
        // visibleRows and scroll bounds.
        calculateLayout(screen);
        syncRegularSearchPosition();

        Font font = Minecraft.m_91087_().f_91062_;
        guiGraphics.m_280168_().m_85836_();
        try {
            // The depth values used in this method order the layers: the panel at 800, the carried
            // stack at 1300 and the member tooltip at 1400.
            guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 800.0F);

            // Background first, then four 1px edges, with lighter top and left edges and darker
            // bottom and right edges.
            guiGraphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xF0101010);
            guiGraphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF909090);
            guiGraphics.m_280509_(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFF303030);
            guiGraphics.m_280509_(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF909090);
            guiGraphics.m_280509_(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF303030);

            renderHeader(guiGraphics, font);
            if (longList) renderSearchBox(guiGraphics, font);
            renderGrid(guiGraphics, font, mouseX, mouseY);
        } finally {
            guiGraphics.m_280168_().m_85849_();
        }

        // While the player holds a stack, it is drawn at the cursor and no member tooltip is
        // shown.
        ItemStack carried = getCarriedStack();
        if (!carried.m_41619_()) {
            renderCarriedStack(guiGraphics, font, carried, mouseX, mouseY);
        } else {
            ItemStack hovered = getHoveredMember(mouseX, mouseY);
            if (!hovered.m_41619_()) {
                // Draw our tooltip above every decorator/panel layer while also suppressing overlay badges.
                renderingMemberTooltip = true;
                guiGraphics.m_280168_().m_85836_();
                try {
                    guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 1400.0F);
                    GroupItemDecorator.withSuppressedDecorations(() -> guiGraphics.m_280153_(font, hovered, mouseX, mouseY));
                } finally {
                    guiGraphics.m_280168_().m_85849_();
                    renderingMemberTooltip = false;
                }
            }
        }
    }

    /**
     * Checks run in order: outside the panel, close button, search box, scrollbar, then member.
     * Clicks outside close the popup and still return true, so the screen underneath does not
     * receive them.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (group == null) return false;
        if (!inside(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight)) {
            close();
            return true;
        }
        if (inside(mouseX, mouseY, closeX, closeY, 9, 9)) {
            close();
            return true;
        }
        // Only left clicks reach the search box; the 10x10 clear button at its right end works
        // only while there is a query, and elsewhere the click focuses the box.
        if (longList && button == GLFW.GLFW_MOUSE_BUTTON_LEFT && inside(mouseX, mouseY, searchX, searchY, searchWidth, SEARCH_HEIGHT)) {
            if (!searchQuery.isEmpty() && inside(mouseX, mouseY, clearSearchX, searchY + 4, 10, 10)) {
                updateSearchQuery("");
            } else {
                searchFocused = true;
            }
            return true;
        }
        // Any other click inside the panel drops search focus before further handling.
        searchFocused = false;

        // The hit zone is wider than the 2px track: it starts 2px to the left and spans 6px, which
        // makes it easier to hit.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && hasScrollbar() && inside(mouseX, mouseY, scrollTrackX - 2, scrollTrackY, 6, scrollTrackHeight)) {
            jumpScrollbarTo(mouseY);
            return true;
        }

        // Coordinates are truncated to ints; clicks on gaps or empty cells are consumed without
        // action.
        ItemStack clicked = getHoveredMember((int) mouseX, (int) mouseY);
        if (clicked.m_41619_()) return true;

        // In JEI cheat mode left/right clicks give the item; otherwise they open its recipes or uses.
        if ((button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) && JeiCheatSupport.INSTANCE.isCheatModeEnabled()) {
            // The release is swallowed only when `giveStack` reports success; otherwise it passes
            // through normally.
            if (JeiCheatSupport.INSTANCE.giveStack(clicked, isShiftDown())) {
                consumedCheatReleaseButton = button;
            }
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            GroupController.INSTANCE.showRecipes(clicked, RecipeIngredientRole.OUTPUT, group);
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            GroupController.INSTANCE.showRecipes(clicked, RecipeIngredientRole.INPUT, group);
        }
        return true;
    }

    public boolean mouseReleased(int button) {
        // Returns true once for the button recorded in `mouseClicked`; other releases are not
        // handled here.
        if (button != consumedCheatReleaseButton) return false;
        consumedCheatReleaseButton = -1;
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double deltaY) {
        if (group == null) return false;
        // Wheel events over the screen outside the panel are consumed without scrolling. A
        // positive delta moves up one row and a negative one moves down, clamped to 0..maxScroll.
        if (!inside(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight)) return true;
        int maxScroll = maxScrollRows();
        if (maxScroll == 0) return true;
        if (deltaY > 0.0) scrollRow = Math.max(0, scrollRow - 1);
        else if (deltaY < 0.0) scrollRow = Math.min(maxScroll, scrollRow + 1);
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode) {
        if (group == null) return false;
        // Escape closes the popup whether or not the search box is focused.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }
        if (longList && searchFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                // Backspace removes the last word when the `Screen.m_96637_` check holds,
                // otherwise the last code point.
                updateSearchQuery(Screen.m_96637_() ? removeLastWord(searchQuery) : removeLastCodePoint(searchQuery));
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DELETE) {
                updateSearchQuery("");
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                searchFocused = false;
                return true;
            }
            // Every other key is consumed while searching, so screen hotkeys do not fire; the
            // characters themselves arrive through `charTyped`.
            return true;
        }

        // Uses the last rendered mouse position; it returns true only if the key matches and
        // `toggleBookmark` reports success.
        ItemStack hovered = getHoveredMember(lastMouseX, lastMouseY);
        if (!hovered.m_41619_() && GroupController.INSTANCE.isBookmarkKey(keyCode, scanCode)
                && GroupController.INSTANCE.toggleBookmark(hovered)) return true;
        return false;
    }

    public boolean charTyped(char codePoint) {
        if (group == null || !longList || !searchFocused) return false;
        // Control characters and input beyond 80 characters are swallowed without changing the
        // query.
        if (Character.isISOControl(codePoint) || searchQuery.length() >= SEARCH_MAX_LENGTH) return true;
        updateSearchQuery(searchQuery + codePoint);
        return true;
    }

    private void calculateLayout(Screen screen) {
        Minecraft minecraft = Minecraft.m_91087_();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        GroupSettings settings = GroupController.INSTANCE.settings();

        // `totalRows` below divides by this, so columns must be set before it is called.
        columns = settings.popup_columns;
        // The search box appears based on the group's full member count, not the filtered count,
        // so it stays while a query narrows the list. Long lists always keep popup_max_rows
        // visible rows (fewer only where the screen is too short), so the panel never resizes
        // while typing. Example: 9 columns and 6 max rows allow 54 members, so 60 members give a
        // long list.
        longList = group.memberCount() > settings.popup_columns * settings.popup_max_rows;
        int totalRows = totalRows();
        // Short lists size to their content: with 9 columns and 20 members, totalRows is 3, so 3
        // rows are shown, and never fewer than 1, so the no-matches text has room.
        visibleRows = longList ? settings.popup_max_rows : Math.min(settings.popup_max_rows, Math.max(1, totalRows));

        int searchAreaHeight = longList ? SEARCH_HEIGHT + SEARCH_GAP : 0;
        // Rows that would fall off the screen are cut, so scrolling still reaches every member.
        visibleRows = Math.max(1, Math.min(visibleRows, (screenHeight - 8 - HEADER_HEIGHT - searchAreaHeight - 8) / 18));
        // 6px padding on each side: 9 columns give 174px. A long list with 6 rows is 34 + 22 + 108
        // + 8 = 172px tall.
        panelWidth = columns * 18 + 12;
        panelHeight = HEADER_HEIGHT + searchAreaHeight + visibleRows * 18 + 8;

        int proposedX;
        int proposedY;
        // When anchored, the panel's right edge sits 9px right of the click. It is placed 10px
        // below the click if that fits within the 4px bottom margin, otherwise 10px above if that
        // stays 4px from the top, otherwise below and left to the clamp.
        if (anchorX >= 0 && anchorY >= 0) {
            proposedX = anchorX + 9 - panelWidth;
            int belowY = anchorY + 10;
            int aboveY = anchorY - 10 - panelHeight;
            if (belowY + panelHeight <= screenHeight - 4) {
                proposedY = belowY;
            } else if (aboveY >= 4) {
                proposedY = aboveY;
            } else {
                proposedY = belowY;
            }
        } else {
            // Without an anchor, the panel defaults to the right screen edge and is centred
            // vertically. For container screens it prefers the space right of the GUI, then the
            // space to its left.
            proposedX = screenWidth - panelWidth - 4;
            proposedY = (screenHeight - panelHeight) / 2;
            if (screen instanceof AbstractContainerScreen<?> containerScreen) {
                int guiRight = containerScreen.getGuiLeft() + containerScreen.getXSize();
                int rightSpace = screenWidth - guiRight - 4;
                int leftSpace = containerScreen.getGuiLeft() - 4;
                if (rightSpace >= panelWidth) proposedX = guiRight + 2;
                else if (leftSpace >= panelWidth) proposedX = containerScreen.getGuiLeft() - panelWidth - 2;
            }
        }

        // Clamps to a 4px margin; if the panel is larger than the screen, Math.max wins and pins
        // it at 4.
        panelX = Math.max(4, Math.min(proposedX, screenWidth - panelWidth - 4));
        panelY = Math.max(4, Math.min(proposedY, screenHeight - panelHeight - 4));

        searchX = panelX + 6;
        searchY = panelY + HEADER_HEIGHT;
        searchWidth = panelWidth - 12;
        // The clear button takes the last 12px of the search box.
        clearSearchX = searchX + searchWidth - 12;

        gridX = panelX + 6;
        gridY = panelY + HEADER_HEIGHT + searchAreaHeight;

        closeX = panelX + panelWidth - 12;
        closeY = panelY + 5;

        // Re-clamps the scroll row because the filtered count or visibleRows may have changed
        // since the last frame.
        int maxScroll = maxScrollRows();
        scrollRow = Math.max(0, Math.min(scrollRow, maxScroll));
        updateScrollbarGeometry();
    }

    private void renderHeader(GuiGraphics guiGraphics, Font font) {
        // Dividing the millisecond clock by 50 gives 20 counts per second, which sets the pace of
        // the cycling header icon.
        long clientTicks = Util.m_137550_() / 50L;
        ItemStack cyclingStack = group.displayedStack(clientTicks);
        GroupItemDecorator.withSuppressedDecorations(() -> guiGraphics.m_280203_(cyclingStack, panelX + 6, panelY + 7));
        if (group.showGroupOverlay()) {
            guiGraphics.m_280163_(GROUP_OVERLAY, panelX + 6, panelY + 7, 0.0F, 0.0F, 16, 16, 16, 16);
        }

        // The title and subtitle widths subtract 50px, leaving room for the 16px icon at x+6 and
        // the close button.
        String title = font.m_92834_(group.displayName(), panelWidth - 50);
        guiGraphics.m_280056_(font, title, panelX + 28, panelY + 6, 0xFFE0E0E0, false);
        boolean advancedTooltips = Minecraft.m_91087_().f_91066_.f_92125_;
        // The group's tag replaces the member count only when the flag read into advancedTooltips
        // is set and the tag is not blank.
        String subtitle = advancedTooltips && !group.displayTag().isBlank()
                ? group.displayTag()
                : Component.m_237110_("tooltip.collapsible_groups_1201.member_count", group.memberCount()).getString();
        subtitle = font.m_92834_(subtitle, panelWidth - 50);
        guiGraphics.m_280056_(font, subtitle, panelX + 28, panelY + 17, 0xFF909090, false);
        guiGraphics.m_280056_(font, "×", closeX + 1, closeY, 0xFFC0C0C0, false);
    }

    private void renderSearchBox(GuiGraphics guiGraphics, Font font) {
        // The border brightens while the box is focused.
        int border = searchFocused ? 0xFFA0A0A0 : 0xFF505050;
        guiGraphics.m_280509_(searchX, searchY, searchX + searchWidth, searchY + SEARCH_HEIGHT, border);
        guiGraphics.m_280509_(searchX + 1, searchY + 1, searchX + searchWidth - 1, searchY + SEARCH_HEIGHT - 1, 0xFF161616);

        String text;
        int textColor;
        if (searchQuery.isEmpty()) {
            // The placeholder appears only when the box is empty and unfocused; a focused empty
            // box shows just the caret.
            text = searchFocused ? "" : Component.m_237115_("tooltip.collapsible_groups_1201.popup_search").getString();
            textColor = 0xFF707070;
        } else {
            // 24px are reserved for padding and the clear button. `visibleTail` keeps the end of
            // the query, so the newest characters stay visible.
            text = visibleTail(font, searchQuery, searchWidth - 24);
            textColor = 0xFFE0E0E0;
        }
        int textY = searchY + 5;
        guiGraphics.m_280056_(font, text, searchX + 4, textY, textColor, false);

        if (!searchQuery.isEmpty()) {
            guiGraphics.m_280056_(font, "×", clearSearchX + 2, textY - 1, 0xFF909090, false);
        }
        // The caret blinks, 500 ms on and 500 ms off, and is capped 2px left of the clear button.
        if (searchFocused && ((Util.m_137550_() / 500L) % 2L) == 0L) {
            int cursorX = searchX + 4 + font.m_92895_(text);
            cursorX = Math.min(cursorX, clearSearchX - 2);
            guiGraphics.m_280509_(cursorX, searchY + 4, cursorX + 1, searchY + SEARCH_HEIGHT - 4, 0xFFE0E0E0);
        }
    }

    private void renderGrid(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY) {
        if (filteredMembers.isEmpty()) {
            String noMatches = Component.m_237115_("tooltip.collapsible_groups_1201.popup_no_matches").getString();
            noMatches = font.m_92834_(noMatches, panelWidth - 16);
            int x = panelX + (panelWidth - font.m_92895_(noMatches)) / 2;
            // Centres the message vertically, e.g. 3 visible rows give (54 - 8) / 2 = 23px below
            // gridY.
            int y = gridY + Math.max(0, (visibleRows * 18 - 8) / 2);
            guiGraphics.m_280056_(font, noMatches, x, y, 0xFF808080, false);
            return;
        }

        // Example: scrollRow 2 with 9 columns and 6 rows draws indices 18..71, cut short at the
        // list size.
        int startIndex = scrollRow * columns;
        int visibleCount = visibleRows * columns;
        int endIndex = Math.min(filteredMembers.size(), startIndex + visibleCount);
        for (int index = startIndex; index < endIndex; index++) {
            int localIndex = index - startIndex;
            int column = localIndex % columns;
            int row = localIndex / columns;
            int x = gridX + column * 18;
            int y = gridY + row * 18;
            // The hover highlight covers 18x18, one pixel around the 16px slot.
            if (inside(mouseX, mouseY, x, y, 16, 16)) {
                guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0x60FFFFFF);
            }
            ItemStack stack = filteredMembers.get(index);
            GroupItemDecorator.withSuppressedDecorations(() -> {
                guiGraphics.m_280203_(stack, x, y);
                guiGraphics.m_280370_(font, stack, x, y);
            });

            String jeiFilterText = GroupController.INSTANCE.currentFilterText();
            // Members that match the current JEI search get an overlay at a small extra depth
            // above the item; blank JEI text skips the check.
            if (!jeiFilterText.isBlank() && GroupController.INSTANCE.isCurrentSearchMatch(group, stack)) {
                guiGraphics.m_280168_().m_85836_();
                try {
                    guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 60.0F);
                    guiGraphics.m_280163_(SEARCH_HIGHLIGHT_OVERLAY, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
                } finally {
                    guiGraphics.m_280168_().m_85849_();
                }
            }
        }

        if (hasScrollbar()) {
            guiGraphics.m_280509_(scrollTrackX, scrollTrackY, scrollTrackX + 2, scrollTrackY + scrollTrackHeight, 0xFF303030);
            guiGraphics.m_280509_(scrollTrackX, scrollThumbY, scrollTrackX + 2, scrollThumbY + scrollThumbHeight, 0xFFA0A0A0);
        }
    }

    private ItemStack getHoveredMember(int mouseX, int mouseY) {
        // Maps a point to a slot: zero columns, an empty list or a closed popup yield no member.
        if (group == null || columns <= 0 || filteredMembers.isEmpty()) return ItemStack.f_41583_;
        int relativeX = mouseX - gridX;
        int relativeY = mouseY - gridY;
        if (relativeX < 0 || relativeY < 0) return ItemStack.f_41583_;
        int column = relativeX / 18;
        int row = relativeY / 18;
        if (column >= columns || row >= visibleRows) return ItemStack.f_41583_;
        // Pixels in the 2px gaps return nothing: with gridX 100, x=137 gives 37 % 18 = 1, which is
        // column 2, but x=134 gives 34 % 18 = 16, which is a gap.
        if (relativeX % 18 >= 16 || relativeY % 18 >= 16) return ItemStack.f_41583_;
        int index = (scrollRow + row) * columns + column;
        if (index < 0 || index >= filteredMembers.size()) return ItemStack.f_41583_;
        return filteredMembers.get(index).m_41777_();
    }

    /**
     * When the JEI filter text changes, scrolls so that the first matching member is shown about
     * mid-panel. Example: 6 visible rows and a match in row 10 give row 7, clamped to maxScroll. A
     * match already in view causes no scroll.
     */
    private void syncRegularSearchPosition() {
        String filterText = GroupController.INSTANCE.currentFilterText();
        if (filterText.equals(lastJeiFilterText)) return;
        lastJeiFilterText = filterText;
        if (filterText.isBlank() || filteredMembers.isEmpty()) return;

        for (int index = 0; index < filteredMembers.size(); index++) {
            if (!GroupController.INSTANCE.isCurrentSearchMatch(group, filteredMembers.get(index))) continue;
            int matchRow = index / Math.max(1, columns);
            if (matchRow < scrollRow || matchRow >= scrollRow + visibleRows) {
                int centeredRow = matchRow - Math.max(0, visibleRows / 2);
                scrollRow = Math.max(0, Math.min(centeredRow, maxScrollRows()));
                updateScrollbarGeometry();
            }
            return;
        }
    }

    /**
     * Null becomes empty and the query is cut to 80 characters. An unchanged query returns early;
     * otherwise the list scrolls to the top and is filtered again.
     */
    private void updateSearchQuery(String value) {
        String normalized = value == null ? "" : value;
        if (normalized.length() > SEARCH_MAX_LENGTH) normalized = normalized.substring(0, SEARCH_MAX_LENGTH);
        if (normalized.equals(searchQuery)) return;
        searchQuery = normalized;
        scrollRow = 0;
        refreshFilteredMembers();
    }

    private void refreshFilteredMembers() {
        filteredMembers = group == null ? List.of() : group.filterMembers(searchQuery);
    }

    private int totalRows() {
        // Ceiling division with a minimum of 1: 20 members in 9 columns give (20 + 8) / 9 = 3
        // rows. The Math.max(1, columns) guards stop division by zero.
        return Math.max(1, (filteredMembers.size() + Math.max(1, columns) - 1) / Math.max(1, columns));
    }

    private int maxScrollRows() {
        // Zero when every row fits, which also hides the scrollbar.
        return Math.max(0, totalRows() - visibleRows);
    }

    private boolean hasScrollbar() {
        return maxScrollRows() > 0;
    }

    private void updateScrollbarGeometry() {
        scrollTrackX = panelX + panelWidth - 4;
        scrollTrackY = gridY;
        scrollTrackHeight = visibleRows * 18;
        int totalRows = totalRows();
        // The thumb size is proportional with an 8px minimum: a 108px track with 6 of 12 rows
        // visible gives 108 * 6 / 12 = 54px. Its offset for row 3 of max 6 is 54 * 3 / 6 = 27px.
        scrollThumbHeight = Math.max(8, scrollTrackHeight * visibleRows / Math.max(1, totalRows));
        int maxScroll = maxScrollRows();
        scrollThumbY = scrollTrackY;
        if (maxScroll > 0) scrollThumbY += (scrollTrackHeight - scrollThumbHeight) * scrollRow / maxScroll;
    }

    /**
     * Centres the thumb on the cursor and rounds to a row. With trackY 50, a 54px thumb and 54px
     * travel, mouseY 104 gives a top of 77 and progress 0.5, which is row 3 of 6.
     */
    private void jumpScrollbarTo(double mouseY) {
        int maxScroll = maxScrollRows();
        int travel = scrollTrackHeight - scrollThumbHeight;
        if (maxScroll <= 0 || travel <= 0) return;
        double desiredTop = mouseY - scrollThumbHeight / 2.0;
        double progress = (desiredTop - scrollTrackY) / travel;
        progress = Math.max(0.0, Math.min(1.0, progress));
        scrollRow = (int) Math.round(progress * maxScroll);
        updateScrollbarGeometry();
    }

    /**
     * Drops leading characters one at a time until the rest fits, measuring the width once per
     * step.
     */
    private static String visibleTail(Font font, String text, int width) {
        if (font.m_92895_(text) <= width) return text;
        int start = 0;
        while (start < text.length() && font.m_92895_(text.substring(start)) > width) start++;
        return text.substring(Math.min(start, text.length()));
    }

    private static String removeLastCodePoint(String value) {
        if (value == null || value.isEmpty()) return "";
        // Stepping back by code points removes a surrogate pair whole instead of leaving half a
        // character.
        int end = value.offsetByCodePoints(value.length(), -1);
        return value.substring(0, end);
    }

    /**
     * Strips trailing whitespace first, then the word before it, so "ab cd " becomes "ab ".
     */
    private static String removeLastWord(String value) {
        if (value == null || value.isEmpty()) return "";
        int end = value.length();
        while (end > 0 && Character.isWhitespace(value.charAt(end - 1))) end--;
        while (end > 0 && !Character.isWhitespace(value.charAt(end - 1))) end--;
        return value.substring(0, end);
    }

    /**
     * Either shift key counts; the result is passed to `giveStack`.
     */
    private static boolean isShiftDown() {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    private static ItemStack getCarriedStack() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Falls back to the shared empty stack when the player or its menu field is null, so
        // callers never see null.
        if (minecraft.f_91074_ == null || minecraft.f_91074_.f_36096_ == null) return ItemStack.f_41583_;
        ItemStack carried = minecraft.f_91074_.f_36096_.m_142621_();
        return carried == null ? ItemStack.f_41583_ : carried;
    }

    private static void renderCarriedStack(GuiGraphics guiGraphics, Font font, ItemStack carried, int mouseX, int mouseY) {
        guiGraphics.m_280168_().m_85836_();
        try {
            guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 1300.0F);
            GroupItemDecorator.withSuppressedDecorations(() -> {
                int x = mouseX - 8;
                int y = mouseY - 8;
                guiGraphics.m_280480_(carried, x, y);
                guiGraphics.m_280370_(font, carried, x, y);
            });
        } finally {
            guiGraphics.m_280168_().m_85849_();
        }
    }

    /**
     * Recognises a JEI recipe screen by class name alone: a JEI package prefix plus one of two
     * name fragments.
     */
    private static boolean isJeiRecipeScreen(Screen screen) {
        String className = screen.getClass().getName();
        return className.startsWith("mezz.jei.")
                && (className.contains("RecipesGui") || className.contains("RecipeGui"));
    }

    /**
     * Half-open rectangle: the left and top edges are inside, and the right and bottom edges are
     * outside.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
