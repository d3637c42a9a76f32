// Stand-in for Forge's RenderTooltipEvent: posted before a tooltip is drawn; cancelling hides it.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    public static class Pre extends RenderTooltipEvent {
        public Pre(ItemStack stack, GuiGraphics graphics, int x, int y, Font font, List<Component> lines) {
        }
    }
}
