// Stand-in for JEI's IIngredientListOverlay.
package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.ingredients.ITypedIngredient;

/**
 * Declares only part of JEI's list overlay API.
 */
public interface IIngredientListOverlay {
    Optional<ITypedIngredient<?>> getIngredientUnderMouse();

    boolean isListDisplayed();
}
