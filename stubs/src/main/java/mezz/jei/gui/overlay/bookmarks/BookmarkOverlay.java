// Stand-in for JEI's bookmark overlay: the bookmarks, drawn left of the screen through a
// non-searchable renderer.
package mezz.jei.gui.overlay.bookmarks;

import mezz.jei.api.runtime.IBookmarkOverlay;
import mezz.jei.gui.bookmarks.BookmarkList;
import mezz.jei.gui.bookmarks.IBookmark;
import mezz.jei.gui.overlay.IngredientGrid;
import mezz.jei.gui.overlay.IngredientListRenderer;

import net.minecraft.client.gui.GuiGraphics;

public final class BookmarkOverlay implements IBookmarkOverlay {
    private final BookmarkList bookmarkList = new BookmarkList();
    /**
     * A fixed grid at the left edge, not laid out from screen space as in JEI.
     */
    private final IngredientGrid grid = new IngredientGrid(4, 12, new IngredientListRenderer(false));

    public BookmarkList bookmarks() {
        return bookmarkList;
    }

    public void draw(GuiGraphics guiGraphics) {
        grid.draw(guiGraphics, bookmarkList.getElements().stream().map(IBookmark::stack).toList());
    }
}
