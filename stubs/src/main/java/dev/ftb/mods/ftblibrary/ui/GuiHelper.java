// Stand-in for FTB Library's GuiHelper: drawing helpers (rectangles, textured quads, scissor) over GuiGraphics' record.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class GuiHelper {
    private static final Deque<Object> SCISSOR_OWNERS = new ArrayDeque<>();
    private static final Object NO_GRAPHICS = new Object();
    private static ResourceLocation texture;

    /** Resets the render state for GUI drawing (blend on, white shader colour). */
    public static void setupDrawing() {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }

    /** A textured quad tinted by the colour; u/v select the part of the texture (recorded as a blit). */
    public static void drawTexturedRect(GuiGraphics graphics, int x, int y, int w, int h, Color4I col, float u0, float v0, float u1, float v1) {
        if (w <= 0 || h <= 0) return;
        RenderSystem.setShaderColor(col.redf(), col.greenf(), col.bluef(), col.alphaf());
        graphics.blit(texture, x, y, w, h);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }

    /** Draws a whole texture through drawTexturedRect (how ImageIcon draws). */
    public static void drawTexture(GuiGraphics graphics, ResourceLocation tex, int x, int y, int w, int h, Color4I col) {
        texture = tex;
        try {
            drawTexturedRect(graphics, x, y, w, h, col, 0F, 0F, 1F, 1F);
        } finally {
            texture = null;
        }
    }

    public static void drawHollowRect(GuiGraphics graphics, int x, int y, int w, int h, Color4I col, boolean roundEdges) {
        if (w <= 1 || h <= 1 || col.isEmpty()) {
            col.draw(graphics, x, y, w, h);
            return;
        }
        int inset = roundEdges ? 1 : 0;
        col.draw(graphics, x + inset, y, w - inset * 2, 1);
        col.draw(graphics, x + inset, y + h - 1, w - inset * 2, 1);
        col.draw(graphics, x, y + 1, 1, h - 2);
        col.draw(graphics, x + w - 1, y + 1, 1, h - 2);
    }

    /** A vertical gradient, recorded as one fill in the top colour and one in the bottom colour. */
    public static void drawGradientRect(GuiGraphics graphics, int x, int y, int w, int h, Color4I top, Color4I bottom) {
        int half = h / 2;
        top.draw(graphics, x, y, w, half);
        bottom.draw(graphics, x, y + half, w, h - half);
    }

    /** Clips drawing to the box (GUI coordinates) until popScissor. */
    public static void pushScissor(Window screen, int x, int y, int w, int h) {
        GuiGraphics graphics = GuiGraphics.current();
        if (graphics != null) graphics.enableScissor(x, y, x + w, y + h);
        SCISSOR_OWNERS.push(graphics == null ? NO_GRAPHICS : graphics);
    }

    public static void popScissor(Window screen) {
        Object graphics = SCISSOR_OWNERS.poll();
        if (graphics instanceof GuiGraphics g) g.disableScissor();
    }
}
