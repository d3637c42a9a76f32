// Stand-in for Minecraft's Holder: wraps a registered value.
package net.minecraft.core;

public record Holder<T>(T m_203334_) {
}
