// Stand-in for JEI's ingredient grid: cells of 18 px from a top-left corner, six columns wide.
package mezz.jei.gui.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.ingredients.rendering.BatchRenderElement;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/**
 * A fixed grid of 6 by 12 cells of 18 px from the given corner, where JEI sizes its grid from the
 * free screen space.
 */
public record IngredientGrid(int left, int top, IngredientListRenderer renderer) {
    public static final int COLUMNS = 6;
    public static final int ROWS = 12;

    /** The cells shown, each the stack at its place; later ingredients do not fit. */
    public List<BatchRenderElement<ItemStack>> cells(List<ItemStack> stacks) {
        List<BatchRenderElement<ItemStack>> cells = new ArrayList<>();
        for (int index = 0; index < Math.min(stacks.size(), COLUMNS * ROWS); index++) {
            cells.add(new BatchRenderElement<>(stacks.get(index), left + index % COLUMNS * 18 + 1, top + index / COLUMNS * 18 + 1));
        }
        return cells;
    }

    public Optional<Integer> indexAt(List<ItemStack> stacks, double mouseX, double mouseY) {
        List<BatchRenderElement<ItemStack>> cells = cells(stacks);
        for (int index = 0; index < cells.size(); index++) {
            BatchRenderElement<ItemStack> cell = cells.get(index);
            if (mouseX >= cell.x() - 1 && mouseX < cell.x() + 17 && mouseY >= cell.y() - 1 && mouseY < cell.y() + 17) {
                return Optional.of(index);
            }
        }
        return Optional.empty();
    }

    public void draw(GuiGraphics guiGraphics, List<ItemStack> stacks) {
        renderer.render(guiGraphics, cells(stacks));
    }
}
