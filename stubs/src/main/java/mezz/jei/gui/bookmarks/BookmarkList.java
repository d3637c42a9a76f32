// Stand-in for JEI's BookmarkList.
package mezz.jei.gui.bookmarks;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkList {
    private final List<IBookmark> bookmarks = new ArrayList<>();

    public void toggleBookmark(IBookmark bookmark) {
        if (!bookmarks.remove(bookmark)) {
            bookmarks.add(bookmark);
        }
    }

    public List<IBookmark> getElements() {
        return List.copyOf(bookmarks);
    }
}
