// Stand-in for JEI's connection to the game server: the server gives the player a stack.
package mezz.jei.common.network;

import net.minecraft.world.item.ItemStack;

public interface IConnectionToServer {
    void giveStack(ItemStack stack);
}
