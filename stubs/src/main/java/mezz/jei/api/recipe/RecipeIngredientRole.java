// Stand-in for JEI's RecipeIngredientRole: OUTPUT shows recipes, INPUT shows uses.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST
}
