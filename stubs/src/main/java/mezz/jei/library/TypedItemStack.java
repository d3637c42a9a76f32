// Stand-in for JEI's typed item stack ingredient.
package mezz.jei.library;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.world.item.ItemStack;

public record TypedItemStack(ItemStack getIngredient) implements ITypedIngredient<ItemStack> {
    @Override
    public IIngredientType<ItemStack> getType() {
        return VanillaTypes.ITEM_STACK;
    }

    @Override
    public String toString() {
        return getIngredient.toString();
    }
}
