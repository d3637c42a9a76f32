// Stand-in for JEI's IngredientBookmark: a bookmarked ingredient, equal to another of the same
// item and tag.
package mezz.jei.gui.bookmarks;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.world.item.ItemStack;

public record IngredientBookmark(ItemStack stack) implements IBookmark {
    public static IngredientBookmark create(ITypedIngredient<?> ingredient, IIngredientManager ingredientManager) {
        return new IngredientBookmark(ingredient.getItemStack().orElse(ItemStack.f_41583_));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IngredientBookmark bookmark && ItemStack.m_150942_(stack, bookmark.stack);
    }

    @Override
    public int hashCode() {
        return stack.toString().hashCode();
    }
}
