// Stand-in for JEI's ServerCommandUtil: puts a stack on the player's cursor.
package mezz.jei.common.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ServerCommandUtil {
    private ServerCommandUtil() {
    }

    public static void mousePickupItemStack(Player player, ItemStack stack) {
        player.f_36096_.setCarried(stack);
    }
}
