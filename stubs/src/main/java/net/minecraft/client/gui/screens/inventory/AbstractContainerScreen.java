// Stand-in for Minecraft's AbstractContainerScreen: a container GUI centred on the screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private final int imageWidth;
    private final int imageHeight;

    public AbstractContainerScreen(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public int getGuiLeft() {
        return (width - imageWidth) / 2;
    }

    public int getXSize() {
        return imageWidth;
    }

    /**
     * Only fills the panel; the game also draws the background, slots, items and labels here.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int top = (height - imageHeight) / 2;
        guiGraphics.m_280509_(getGuiLeft(), top, getGuiLeft() + imageWidth, top + imageHeight, 0xFFC6C6C6);
    }
}
