// Stand-in for JEI's ingredient manager: JEI's item list, in order, with the ingredients added or
// removed at run time announced to the registered listeners.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.world.item.ItemStack;

public final class IngredientManager implements IIngredientManager {
    private static final IIngredientHelper<ItemStack> ITEM_HELPER = new IIngredientHelper<>() {
    };

    private final List<ItemStack> stacks;
    private final List<IIngredientListener> listeners = new ArrayList<>();

    public IngredientManager(List<ItemStack> stacks) {
        this.stacks = new ArrayList<>(stacks);
    }

    @Override
    public Collection<ItemStack> getAllItemStacks() {
        return List.copyOf(stacks);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> ingredientType, V ingredient) {
        // The ingredient type argument is not checked: any ItemStack that is not empty gets a
        // typed stack.
        if (!(ingredient instanceof ItemStack stack) || stack.m_41619_()) {
            return Optional.empty();
        }
        return Optional.of((ITypedIngredient<V>) new TypedItemStack(stack));
    }

    @Override
    public void registerIngredientListener(IIngredientListener listener) {
        listeners.add(listener);
    }

    /**
     * Takes a single stack and skips one already listed with the same item and tag, where JEI's
     * method takes an ingredient type and a collection.
     */
    public void addIngredientsAtRuntime(ItemStack stack) {
        if (indexOf(stack) < 0) {
            stacks.add(stack);
            listeners.forEach(listener -> listener.onIngredientsAdded(ITEM_HELPER, List.<ITypedIngredient<ItemStack>>of(new TypedItemStack(stack))));
        }
    }

    public void removeIngredientsAtRuntime(ItemStack stack) {
        int index = indexOf(stack);
        if (index >= 0) {
            ItemStack removed = stacks.remove(index);
            listeners.forEach(listener -> listener.onIngredientsRemoved(ITEM_HELPER, List.<ITypedIngredient<ItemStack>>of(new TypedItemStack(removed))));
        }
    }

    private int indexOf(ItemStack stack) {
        for (int index = 0; index < stacks.size(); index++) {
            if (ItemStack.m_150942_(stacks.get(index), stack)) {
                return index;
            }
        }
        return -1;
    }
}
