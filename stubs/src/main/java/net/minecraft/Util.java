// Stand-in for Minecraft's Util: the game clock in milliseconds, advanced by the host.
package net.minecraft;

public final class Util {
    private static long millis;

    private Util() {
    }

    public static long m_137550_() {
        return millis;
    }

    public static void advance(long milliseconds) {
        millis += milliseconds;
    }
}
