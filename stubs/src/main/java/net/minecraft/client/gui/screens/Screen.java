// Stand-in for Minecraft's Screen: a titled, sized screen with overridable input and render hooks (plain names), modifier-key state and component click handling.
package net.minecraft.client.gui.screens;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen and runs init() (Minecraft.setScreen calls it). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.f_91062_;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void tick() {
    }

    /** Called when another screen replaces this one. */
    public void removed() {
    }

    public void onClose() {
        Minecraft.m_91087_().m_91152_(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** Escape closes the screen when shouldCloseOnEsc allows it. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        return false;
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return down(GLFW.GLFW_KEY_LEFT_SHIFT) || down(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasControlDown() {
        return down(GLFW.GLFW_KEY_LEFT_CONTROL) || down(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean hasAltDown() {
        return down(GLFW.GLFW_KEY_LEFT_ALT) || down(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    private static boolean down(int key) {
        return Minecraft.m_91087_().m_91268_().isKeyDown(key);
    }

    /**
     * handleComponentClicked: suggest_command opens the chat prefilled, copy_to_clipboard copies,
     * open_url is printed (there is no browser); other actions are not handled here.
     */
    public boolean m_5561_(Style style) {
        if (style == null) return false;
        ClickEvent click = style.m_131182_();
        if (click == null) return false;
        String value = click.m_130623_();
        if (click.m_130622_() == ClickEvent.Action.SUGGEST_COMMAND) {
            Minecraft.m_91087_().m_91152_(new ChatScreen(value));
            return true;
        }
        if (click.m_130622_() == ClickEvent.Action.COPY_TO_CLIPBOARD) {
            try {
                if (GraphicsEnvironment.isHeadless()) throw new java.awt.HeadlessException();
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(value), null);
                System.out.println("[copied to clipboard] " + value);
            } catch (java.awt.HeadlessException | java.awt.AWTError e) {
                // no display to hold a clipboard (the headless flag can be switched off with no X server)
                System.out.println("[copy to clipboard failed, headless] " + value);
            }
            return true;
        }
        if (click.m_130622_() == ClickEvent.Action.OPEN_URL) {
            System.out.println("[open url] " + value);
            return true;
        }
        return false;
    }
}
