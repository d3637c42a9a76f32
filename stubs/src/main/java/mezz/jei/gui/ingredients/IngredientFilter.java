// Stand-in for JEI's internal IngredientFilter: the ingredient list filtered by the search text
// (every word must be in the ingredient's name or id), with a cache and change listeners.
package mezz.jei.gui.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.TypedItemStack;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class IngredientFilter {
    private final IIngredientManager ingredientManager;
    private final List<Runnable> listeners = new ArrayList<>();
    private String filterText = "";
    private String cachedText;
    private List<ITypedIngredient<?>> cachedList = List.of();

    public IngredientFilter(IIngredientManager ingredientManager) {
        this.ingredientManager = ingredientManager;
        ingredientManager.registerIngredientListener(new IIngredientManager.IIngredientListener() {
            @Override
            public <V> void onIngredientsAdded(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
                invalidateCache();
                notifyListenersOfChange();
            }

            @Override
            public <V> void onIngredientsRemoved(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
                invalidateCache();
                notifyListenersOfChange();
            }
        });
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String text) {
        filterText = text == null ? "" : text;
        notifyListenersOfChange();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public List<ITypedIngredient<?>> getIngredientList() {
        if (!filterText.equals(cachedText)) {
            cachedList = getIngredientListUncached(filterText).toList();
            cachedText = filterText;
        }
        return cachedList;
    }

    public Stream<ITypedIngredient<?>> getIngredientListUncached(String filterText) {
        // Each word must appear in the display name or registry id; JEI's search prefixes, such as
        // @ for mod or - for exclusion, have no special meaning here. Empty text splits to one
        // empty word, which every text contains, so every item passes.
        String[] words = filterText.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return ingredientManager.getAllItemStacks().stream()
                .filter(stack -> {
                    String text = (stack.m_41786_().getString() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_())).toLowerCase(Locale.ROOT);
                    for (String word : words) {
                        if (!text.contains(word)) {
                            return false;
                        }
                    }
                    return true;
                })
                .<ITypedIngredient<?>>map(TypedItemStack::new);
    }

    private void invalidateCache() {
        cachedText = null;
    }

    private void notifyListenersOfChange() {
        listeners.forEach(Runnable::run);
    }
}
