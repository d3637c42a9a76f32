// Stand-in for JEI's IIngredientHelper; its members are not used here.
package mezz.jei.api.ingredients;

public interface IIngredientHelper<V> {
}
