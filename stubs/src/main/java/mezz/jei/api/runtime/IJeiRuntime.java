// Stand-in for JEI's IJeiRuntime.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

/**
 * Declares only part of JEI's runtime methods.
 */
public interface IJeiRuntime {
    IIngredientManager getIngredientManager();

    IIngredientFilter getIngredientFilter();

    IIngredientListOverlay getIngredientListOverlay();

    IBookmarkOverlay getBookmarkOverlay();

    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();
}
