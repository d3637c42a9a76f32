// Stand-in for Mojang's InputConstants: keys, and the keys the host holds down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final Set<Integer> HELD_KEYS = new HashSet<>();

    private InputConstants() {
    }

    public static boolean m_84830_(long window, int key) {
        return HELD_KEYS.contains(key);
    }

    public static Key m_84827_(int keyCode, int scanCode) {
        return new Key(keyCode);
    }

    public record Key(int value) {
    }
}
