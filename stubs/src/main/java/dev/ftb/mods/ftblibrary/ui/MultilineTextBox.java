// Stand-in for FTB Library's MultilineTextBox: an editable multi-line text area with a cursor and keyboard focus.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class MultilineTextBox extends Widget {
    private String text = "";
    private int cursor;
    private boolean focused;

    public MultilineTextBox(Panel panel) {
        super(panel);
    }

    public String getText() {
        return text;
    }

    public void setText(String s) {
        text = s == null ? "" : s;
        cursor = Math.min(cursor, text.length());
        onTextChanged();
    }

    @Override
    public Component getTitle() {
        return Component.m_237113_(text);
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setCursorPos(int pos) {
        cursor = Math.max(0, Math.min(text.length(), pos));
    }

    /** Inserts at the cursor and moves the cursor after it. */
    public void insertText(String s) {
        String next = text.substring(0, cursor) + s + text.substring(cursor);
        cursor += s.length();
        setText(next);
    }

    public void onTextChanged() {
    }

    @Override
    public CursorType getCursor() {
        return CursorType.IBEAM;
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (isMouseOver()) {
            setFocused(true);
            return true;
        }
        setFocused(false);
        return false;
    }

    /**
     * Only these plain editing and cursor keys are handled here, with no text selection, copy,
     * paste or word-wise movement; the library's box gets those through Minecraft's multi-line
     * text field.
     */
    @Override
    public boolean keyPressed(Key key) {
        if (!focused) return false;
        if (key.esc()) {
            setFocused(false);
            return false;
        }
        if (key.enter()) {
            insertText("\n");
        } else if (key.backspace()) {
            if (cursor > 0) {
                cursor--;
                setText(text.substring(0, cursor) + text.substring(cursor + 1));
            }
        } else if (key.is(GLFW.GLFW_KEY_DELETE)) {
            if (cursor < text.length()) setText(text.substring(0, cursor) + text.substring(cursor + 1));
        } else if (key.is(GLFW.GLFW_KEY_LEFT)) {
            setCursorPos(cursor - 1);
        } else if (key.is(GLFW.GLFW_KEY_RIGHT)) {
            setCursorPos(cursor + 1);
        } else if (key.is(GLFW.GLFW_KEY_HOME)) {
            setCursorPos(text.lastIndexOf('\n', cursor - 1) + 1);
        } else if (key.is(GLFW.GLFW_KEY_END)) {
            int end = text.indexOf('\n', cursor);
            setCursorPos(end < 0 ? text.length() : end);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean charTyped(char c) {
        if (!focused || c < ' ') return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawTextBox(graphics, x, y, w, h);
        Color4I color = theme.getContentColor(getWidgetType());
        int lh = theme.getFontHeight() + 1;
        int ty = y + 2, pos = 0;
        // Lines break only at newline characters and are never wrapped to the box width or
        // scrolled, while the library's text box, built on Minecraft's multi-line text field,
        // wraps long lines.
        for (String line : text.split("\n", -1)) {
            theme.drawString(graphics, line, x + 2, ty, color, 0);
            if (focused && cursor >= pos && cursor <= pos + line.length()) {
                color.draw(graphics, x + 2 + theme.getStringWidth(line.substring(0, cursor - pos)), ty - 1, 1, lh);
            }
            pos += line.length() + 1;
            ty += lh;
        }
    }
}
