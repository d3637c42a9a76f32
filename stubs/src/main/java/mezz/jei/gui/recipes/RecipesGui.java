// Stand-in for JEI's recipes screen: shows the recipes (OUTPUT) or uses (INPUT) of its focus.
package mezz.jei.gui.recipes;

import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class RecipesGui extends Screen implements IRecipesGui {
    private IFocus<?> focus;

    @Override
    public <V> void show(IFocus<V> newFocus) {
        focus = newFocus;
        Minecraft.m_91087_().setScreen(this);
    }

    @Override
    public <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> ingredientType) {
        // Always empty, unlike JEI, which gives the hovered ingredient of the given type.
        return Optional.empty();
    }

    @Override
    public String toString() {
        return "recipes " + focus.getRole() + " " + focus.getTypedValue();
    }
}
