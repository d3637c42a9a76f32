// Stand-in for JEI's IFocusFactory.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

/**
 * Declares only one of JEI's focus factory methods.
 */
public interface IFocusFactory {
    <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient);
}
