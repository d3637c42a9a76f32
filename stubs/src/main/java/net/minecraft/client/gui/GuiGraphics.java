// Stand-in for Minecraft's GuiGraphics, the renderer: it draws nothing and records each call of a
// frame, with its position and z, in the frame's draw log.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;

public final class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> log = new ArrayList<>();

    public PoseStack m_280168_() {
        return pose;
    }

    public List<String> log() {
        return log;
    }

    private void record(String kind, int x, int y, String detail) {
        float[] offset = pose.last();
        log.add(kind + " " + (x + (int) offset[0]) + "," + (y + (int) offset[1]) + " " + detail + " z=" + (int) offset[2]);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, String.format("to %d,%d #%08X", x2, y2, color));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", x, y, "\"" + text + "\"");
        return x + font.m_92895_(text);
    }

    public void m_280203_(ItemStack stack, int x, int y) {
        record("item", x, y, stack.toString());
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        m_280203_(stack, x, y);
    }

    /** Draws the count and then calls the item decorators registered for the item, as Forge does. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        // Only the count and the registered decorators are logged; the game also draws the
        // durability bar and cooldown overlay here.
        if (stack.m_41619_()) {
            return;
        }
        if (stack.getCount() != 1) {
            m_280056_(font, String.valueOf(stack.getCount()), x + 17 - font.m_92895_(String.valueOf(stack.getCount())), y + 9, 0xFFFFFF, true);
        }
        for (IItemDecorator decorator : RegisterItemDecorationsEvent.decorators(stack.m_41720_())) {
            decorator.render(this, font, stack, x, y);
        }
    }

    /**
     * A texture missing from the class path is logged and skipped; the game draws its
     * missing-texture pattern instead.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        String path = "assets/" + texture.m_135827_() + "/" + texture.m_135815_();
        if (Thread.currentThread().getContextClassLoader().getResource(path) == null) {
            log.add("missing texture " + texture);
            return;
        }
        record("blit", x, y, texture + " " + width + "x" + height);
    }

    /** Builds the stack's tooltip lines and draws them unless RenderTooltipEvent.Pre is cancelled. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        Minecraft minecraft = Minecraft.m_91087_();
        TooltipFlag flag = minecraft.f_91066_.f_92125_ ? TooltipFlag.Default.f_256730_ : TooltipFlag.Default.f_256752_;
        List<Component> lines = stack.m_41651_(minecraft.f_91074_, flag);
        if (!MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(stack, this, x, y, font, lines))) {
            record("tooltip", x, y, "[" + lines.stream().map(Component::getString).collect(Collectors.joining(" | ")) + "]");
        }
    }
}
