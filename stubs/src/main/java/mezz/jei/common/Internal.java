// Stand-in for JEI's Internal: JEI's client state (cheat mode, give mode, key mappings) and the
// server connection, a plain stand-in of the game server that puts given stacks into the
// player's inventory.
package mezz.jei.common;

import mezz.jei.common.config.GiveMode;
import mezz.jei.common.config.IClientConfig;
import mezz.jei.common.config.IClientToggleState;
import mezz.jei.common.config.IJeiClientConfigs;
import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.network.IConnectionToServer;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public final class Internal {
    public static boolean cheatItemsEnabled;
    public static GiveMode giveMode = GiveMode.INVENTORY;

    private Internal() {
    }

    public static IClientToggleState getClientToggleState() {
        return () -> cheatItemsEnabled;
    }

    public static IJeiClientConfigs getJeiClientConfigs() {
        IClientConfig clientConfig = () -> giveMode;
        return () -> clientConfig;
    }

    public static IConnectionToServer getServerConnection() {
        return stack -> Minecraft.m_91087_().f_91074_.inventory.add(stack);
    }

    public static IInternalKeyMappings getKeyMappings() {
        return () -> key -> key.value() == GLFW.GLFW_KEY_A;
    }
}
