/*
 * Adds two hooks to JEI's IngredientListRenderer.renderBatch, and both apply only when the
 * renderer's searchable field is true. Before a batch is drawn, each ItemStack element is swapped
 * for the stack GroupController.getJeiRenderStack returns for the current tick. After the batch,
 * the group icon texture is drawn over every element whose stack GroupController maps to a group
 * with showGroupOverlay set.
 */
package com.privalix.collapsiblegroups.mixin;

import com.privalix.collapsiblegroups.CollapsibleGroupsMod;
import com.privalix.collapsiblegroups.GroupController;
import com.privalix.collapsiblegroups.ResolvedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.rendering.BatchRenderElement;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "mezz.jei.gui.overlay.IngredientListRenderer", remap = false)
public abstract class IngredientListRendererMixin {
    private static final ResourceLocation GROUP_OVERLAY =
            new ResourceLocation(CollapsibleGroupsMod.MOD_ID, "textures/gui/group_icon.png");

    @Shadow
    @Final
    private boolean searchable;

    @ModifyArg(
            method = "renderBatch",
            at = @At(
                    value = "INVOKE",
                    target = "Lmezz/jei/common/util/SafeIngredientUtil;renderBatch(Lnet/minecraft/client/gui/GuiGraphics;Lmezz/jei/api/ingredients/IIngredientType;Lmezz/jei/api/ingredients/IIngredientRenderer;Ljava/util/List;)V",
                    remap = false
            ),
            index = 3,
            remap = false
    )
    private List collapsibleGroups$replaceRenderedElements(List elements) {
        if (!searchable || elements.isEmpty()) {
            return elements;
        }

        // The copy is made only on the first replacement. When nothing changes, the original list
        // goes to renderBatch untouched.
        List replacements = null;
        // Divides the m_137550_ value by 50 to get the tick passed to getJeiRenderStack, so 1000
        // becomes 20.
        long cycleTick = Util.m_137550_() / 50L;
        for (int index = 0; index < elements.size(); index++) {
            Object rawElement = elements.get(index);
            if (!(rawElement instanceof BatchRenderElement<?> element)
                    || !(element.ingredient() instanceof ItemStack stack)) {
                continue;
            }

            ItemStack renderStack = GroupController.INSTANCE.getJeiRenderStack(stack, cycleTick);
            // Reference comparison: a different instance from the controller means a replacement
            // is needed.
            if (renderStack != stack) {
                if (replacements == null) {
                    replacements = new ArrayList(elements);
                }
                // The new element keeps the original element's x and y.
                replacements.set(index, new BatchRenderElement(renderStack, element.x(), element.y()));
            }
        }

        return replacements == null ? elements : replacements;
    }

    /**
     * Runs at TAIL so the icons are drawn after the batch's items.
     */
    @Inject(method = "renderBatch", at = @At("TAIL"), remap = false)
    private void collapsibleGroups$renderGroupBadges(
            GuiGraphics guiGraphics,
            Map.Entry<?, ?> entry,
            CallbackInfo callbackInfo
    ) {
        // Elements are read from the entry's value, and anything that is not a List is ignored.
        if (!searchable || !(entry.getValue() instanceof List<?> elements)) {
            return;
        }

        for (Object rawElement : elements) {
            if (!(rawElement instanceof BatchRenderElement<?> element)
                    || !(element.ingredient() instanceof ItemStack stack)) {
                continue;
            }

            ResolvedGroup group = GroupController.INSTANCE.representativeGroupForRender(stack);
            if (group == null || !group.showGroupOverlay()) {
                continue;
            }

            guiGraphics.m_280168_().m_85836_();
            try {
                guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
                guiGraphics.m_280163_(
                        GROUP_OVERLAY,
                        element.x(),
                        element.y(),
                        0.0F,
                        0.0F,
                        16,
                        16,
                        16,
                        16
                );
            } finally {
                // Runs in finally, paired with m_85836_ before the try, so the m_252880_ offset
                // for one icon does not carry over to later elements even if drawing throws.
                guiGraphics.m_280168_().m_85849_();
            }
        }
    }
}
