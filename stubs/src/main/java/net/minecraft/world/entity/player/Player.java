// Stand-in for Minecraft's Player: its open container menu and its inventory.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class Player {
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu();
    public final List<ItemStack> inventory = new ArrayList<>();
}
