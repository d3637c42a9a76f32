// Stand-in for JEI's public filter API, which holds the internal filter in a private field.
package mezz.jei.gui.ingredients;

import mezz.jei.api.runtime.IIngredientFilter;

public final class IngredientFilterApi implements IIngredientFilter {
    private final IngredientFilter ingredientFilter;

    public IngredientFilterApi(IngredientFilter ingredientFilter) {
        this.ingredientFilter = ingredientFilter;
    }

    @Override
    public String getFilterText() {
        return ingredientFilter.getFilterText();
    }

    @Override
    public void setFilterText(String filterText) {
        ingredientFilter.setFilterText(filterText);
    }
}
