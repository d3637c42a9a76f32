// Stand-in for JEI's IRecipesGui.
package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;

/**
 * Declares only part of JEI's recipes screen API.
 */
public interface IRecipesGui {
    <V> void show(IFocus<V> focus);

    <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> ingredientType);
}
