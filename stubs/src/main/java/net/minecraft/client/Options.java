// Stand-in for Minecraft's Options: only the advanced tooltips switch.
package net.minecraft.client;

public final class Options {
    public boolean f_92125_;
}
