// Stand-in for JEI's runtime: the ingredient manager, filter, list and bookmark overlays, recipes
// screen and helpers, built over JEI's item list.
package mezz.jei.library.runtime;

import java.util.List;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.gui.ingredients.IngredientFilter;
import mezz.jei.gui.ingredients.IngredientFilterApi;
import mezz.jei.gui.overlay.IngredientListOverlay;
import mezz.jei.gui.overlay.bookmarks.BookmarkOverlay;
import mezz.jei.gui.recipes.RecipesGui;
import mezz.jei.library.IngredientManager;

import net.minecraft.world.item.ItemStack;

public final class JeiRuntime implements IJeiRuntime, IJeiHelpers, IFocusFactory {
    private final IngredientManager ingredientManager;
    private final IngredientFilterApi ingredientFilter;
    private final IngredientListOverlay ingredientListOverlay;
    private final BookmarkOverlay bookmarkOverlay = new BookmarkOverlay();
    private final RecipesGui recipesGui = new RecipesGui();

    public JeiRuntime(List<ItemStack> ingredients) {
        ingredientManager = new IngredientManager(ingredients);
        IngredientFilter filter = new IngredientFilter(ingredientManager);
        ingredientFilter = new IngredientFilterApi(filter);
        ingredientListOverlay = new IngredientListOverlay(filter);
        filter.setFilterText("");
    }

    @Override
    public IngredientManager getIngredientManager() {
        return ingredientManager;
    }

    @Override
    public IngredientFilterApi getIngredientFilter() {
        return ingredientFilter;
    }

    @Override
    public IngredientListOverlay getIngredientListOverlay() {
        return ingredientListOverlay;
    }

    @Override
    public BookmarkOverlay getBookmarkOverlay() {
        return bookmarkOverlay;
    }

    @Override
    public RecipesGui getRecipesGui() {
        return recipesGui;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        // The runtime serves as its own helpers and focus factory, which here offer only
        // getFocusFactory and createFocus.
        return this;
    }

    @Override
    public IFocusFactory getFocusFactory() {
        return this;
    }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
        ITypedIngredient<V> typed = ingredientManager.createTypedIngredient(ingredientType, ingredient).orElseThrow();
        return new IFocus<>() {
            @Override
            public ITypedIngredient<V> getTypedValue() {
                return typed;
            }

            @Override
            public RecipeIngredientRole getRole() {
                return role;
            }
        };
    }
}
