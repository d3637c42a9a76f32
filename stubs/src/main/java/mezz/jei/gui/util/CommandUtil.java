// Stand-in for JEI's CommandUtil: asks the server to give one item or a full stack.
package mezz.jei.gui.util;

import mezz.jei.common.config.IClientConfig;
import mezz.jei.common.network.IConnectionToServer;

import net.minecraft.world.item.ItemStack;

public final class CommandUtil {
    private final IConnectionToServer serverConnection;

    public CommandUtil(IClientConfig clientConfig, IConnectionToServer serverConnection) {
        this.serverConnection = serverConnection;
    }

    public void giveStack(ItemStack stack, GiveAmount amount) {
        ItemStack given = stack.m_41777_();
        given.m_41764_(amount == GiveAmount.MAX ? given.m_41741_() : 1);
        serverConnection.giveStack(given);
    }
}
