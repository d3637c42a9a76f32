// Stand-in for JEI's ingredient list overlay: a grid right of the screen showing the filter's
// current list, refreshed when the filter notifies; hover is the cell under the cursor.
package mezz.jei.gui.overlay;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.gui.ingredients.IngredientFilter;
import mezz.jei.gui.recipes.RecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;

public final class IngredientListOverlay implements IIngredientListOverlay {
    private final IngredientFilter filter;
    private final IngredientGrid grid = new IngredientGrid(312, 12, new IngredientListRenderer(true));
    private List<ITypedIngredient<?>> ingredients = List.of();
    private boolean visible = true;
    private double mouseX;
    private double mouseY;

    public IngredientListOverlay(IngredientFilter filter) {
        this.filter = filter;
        filter.addListener(() -> ingredients = filter.getIngredientList());
    }

    public void setVisible(boolean shown) {
        visible = shown;
    }

    /**
     * Hover uses only the position set here, not the live cursor that JEI reads.
     */
    public void setMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    public IngredientGrid grid() {
        return grid;
    }

    public List<ItemStack> stacks() {
        return ingredients.stream().map(ingredient -> ingredient.getItemStack().orElse(ItemStack.f_41583_)).toList();
    }

    @Override
    public boolean isListDisplayed() {
        Object screen = Minecraft.m_91087_().f_91080_;
        // Shown only on container screens and this recipes screen, with no config check.
        return visible && (screen instanceof AbstractContainerScreen<?> || screen instanceof RecipesGui);
    }

    @Override
    public Optional<ITypedIngredient<?>> getIngredientUnderMouse() {
        if (!isListDisplayed()) {
            return Optional.empty();
        }
        return grid.indexAt(stacks(), mouseX, mouseY).map(ingredients::get);
    }

    public void draw(GuiGraphics guiGraphics) {
        if (isListDisplayed()) {
            grid.draw(guiGraphics, stacks());
        }
    }
}
