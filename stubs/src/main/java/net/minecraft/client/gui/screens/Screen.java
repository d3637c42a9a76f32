// Stand-in for Minecraft's Screen: a screen of the host's GUI size.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

public class Screen {
    protected int width;
    protected int height;

    public void init(int screenWidth, int screenHeight) {
        width = screenWidth;
        height = screenHeight;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280509_(0, 0, width, height, 0x80101010);
    }

    @Override
    public String toString() {
        return getClass() == Screen.class ? "other" : getClass().getSimpleName();
    }

    /**
     * Checks only the Control keys; on macOS the game checks the Command keys instead.
     */
    public static boolean m_96637_() {
        return InputConstants.m_84830_(0L, GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.m_84830_(0L, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }
}
