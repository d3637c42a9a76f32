// Stand-in for JEI's IngredientListRenderer: draws a grid of ingredients in one batch per type.
// The ingredient list is searchable; the bookmark list is not.
package mezz.jei.gui.overlay;

import java.util.List;
import java.util.Map;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.rendering.BatchRenderElement;
import mezz.jei.common.util.SafeIngredientUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class IngredientListRenderer {
    private static final IIngredientRenderer<ItemStack> ITEM_RENDERER = (guiGraphics, stack, x, y) -> {
        guiGraphics.m_280203_(stack, x, y);
        guiGraphics.m_280370_(Minecraft.m_91087_().f_91062_, stack, x, y);
    };

    private final boolean searchable;

    public IngredientListRenderer(boolean searchable) {
        this.searchable = searchable;
    }

    /**
     * Only item stacks are drawn, as one batch of item and decorations; the searchable flag
     * changes nothing in this stub.
     */
    public void render(GuiGraphics guiGraphics, List<BatchRenderElement<ItemStack>> elements) {
        renderBatch(guiGraphics, Map.entry(VanillaTypes.ITEM_STACK, elements));
    }

    private void renderBatch(GuiGraphics guiGraphics, Map.Entry<IIngredientType<ItemStack>, List<BatchRenderElement<ItemStack>>> entry) {
        SafeIngredientUtil.renderBatch(guiGraphics, entry.getKey(), ITEM_RENDERER, entry.getValue());
    }
}
