// Stand-in for JEI's SafeIngredientUtil: draws a batch of ingredients.
package mezz.jei.common.util;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.rendering.BatchRenderElement;

import net.minecraft.client.gui.GuiGraphics;

public final class SafeIngredientUtil {
    private SafeIngredientUtil() {
    }

    /**
     * The type argument is ignored, and each element is drawn in turn through render, with nothing
     * caught if a renderer throws.
     */
    public static <T> void renderBatch(GuiGraphics guiGraphics, IIngredientType<T> type, IIngredientRenderer<T> renderer, List<BatchRenderElement<T>> elements) {
        for (BatchRenderElement<T> element : elements) {
            renderer.render(guiGraphics, element.ingredient(), element.x(), element.y());
        }
    }
}
