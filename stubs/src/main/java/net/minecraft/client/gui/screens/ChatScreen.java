// Stand-in for Minecraft's ChatScreen: an input line (prefilled), edited by typing; Enter sends it to ChatScreen.sender (set by the host).
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class ChatScreen extends Screen {
    /** Where sent lines go (the host routes "/..." to the integrated server's commands); prints by default. */
    public static Consumer<String> sender = line -> System.out.println("[chat] " + line);

    private final StringBuilder input;

    public ChatScreen(String initial) {
        super(Component.m_237113_("Chat"));
        this.input = new StringBuilder(initial == null ? "" : initial);
    }

    public String getInput() {
        return input.toString();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(2, height - 14, width - 2, height - 2, 0x80000000);
        graphics.m_280056_(font, input + "_", 4, height - 12, 0xFFFFFFFF, true);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        input.append(c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (input.length() > 0) input.setLength(input.length() - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            String line = input.toString().trim();
            if (!line.isEmpty()) sender.accept(line);
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
