/*
 * Draws a 16x16 group icon texture over item stacks that GroupController maps to a render group
 * with its overlay enabled. withSuppressedDecorations runs an action during which the overlay is
 * skipped, using a static counter shared across the single instance.
 */
package com.privalix.collapsiblegroups;

import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.IItemDecorator;

public enum GroupItemDecorator implements IItemDecorator {
    INSTANCE;

    private static final ResourceLocation GROUP_OVERLAY =
            new ResourceLocation(CollapsibleGroupsMod.MOD_ID, "textures/gui/group_icon.png");

    /**
     * Counts nested withSuppressedDecorations calls, and the overlay is skipped while it is above
     * zero, so nesting works.
     */
    private static int suppressionDepth;

    @Override
    public boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        if (suppressionDepth > 0) {
            return false;
        }
        Optional<ResolvedGroup> groupOptional = GroupController.INSTANCE.findRenderGroup(stack);
        // Nothing is drawn if the stack has no group or that group has its overlay switched off.
        if (groupOptional.isEmpty() || !groupOptional.get().showGroupOverlay()) {
            return false;
        }

        // The finally block makes the closing call run even if the drawing throws.
        guiGraphics.m_280168_().m_85836_();
        try {
            guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
            guiGraphics.m_280163_(GROUP_OVERLAY, xOffset, yOffset, 0.0F, 0.0F, 16, 16, 16, 16);
        } finally {
            guiGraphics.m_280168_().m_85849_();
        }
        // Every path returns false.
        return false;
    }

    /**
     * The finally block decrements the counter even when the action throws, so the overlay is not
     * left suppressed.
     */
    public static void withSuppressedDecorations(Runnable action) {
        suppressionDepth++;
        try {
            action.run();
        } finally {
            suppressionDepth--;
        }
    }
}
