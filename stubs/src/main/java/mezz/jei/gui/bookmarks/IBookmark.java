// Stand-in for JEI's IBookmark.
package mezz.jei.gui.bookmarks;

import net.minecraft.world.item.ItemStack;

public interface IBookmark {
    ItemStack stack();
}
