// Stand-in for Mojang's Window: the GUI-scaled size of the host's screen.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_85445_() {
        return width;
    }

    public int m_85446_() {
        return height;
    }

    public long m_85439_() {
        return 1L;
    }
}
