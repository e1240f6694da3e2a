// Stand-in for FTB Library's TextBox: a one-line editable text box with a cursor and keyboard focus.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class TextBox extends Widget {
    private String text = "";
    private int cursor;
    private boolean focused;
    public String ghostText = "";
    public Color4I textColor;
    private static final int CHAR_LIMIT = 2000;

    public TextBox(Panel panel) {
        super(panel);
        setSize(100, 16);
    }

    public String getText() {
        return text;
    }

    public void setText(String s) {
        setText(s, true);
    }

    public void setText(String s, boolean triggerChange) {
        text = s == null ? "" : s.length() > CHAR_LIMIT ? s.substring(0, CHAR_LIMIT) : s;
        cursor = Math.min(cursor, text.length());
        if (triggerChange) onTextChanged();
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

    public void setCursorPosition(int pos) {
        cursor = Math.max(0, Math.min(text.length(), pos));
    }

    /** Inserts at the cursor and moves the cursor after it. */
    public void insertText(String s) {
        String next = text.substring(0, cursor) + s + text.substring(cursor);
        if (next.length() > CHAR_LIMIT) return;
        cursor += s.length();
        setText(next);
    }

    public void onTextChanged() {
    }

    public void onEnterPressed() {
    }

    @Override
    public CursorType getCursor() {
        return CursorType.IBEAM;
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (isMouseOver()) {
            setFocused(true);
            setCursorPosition(text.length());
            return true;
        }
        setFocused(false);
        return false;
    }

    /**
     * Only single-character edits and cursor moves are handled here, whereas the library's TextBox
     * also keeps a selection and handles select-all, copy, cut and paste.
     */
    @Override
    public boolean keyPressed(Key key) {
        if (!focused) return false;
        if (key.esc()) {
            setFocused(false);
            return true;
        }
        if (key.enter()) {
            onEnterPressed();
        } else if (key.backspace()) {
            if (cursor > 0) {
                cursor--;
                setText(text.substring(0, cursor) + text.substring(cursor + 1));
            }
        } else if (key.is(GLFW.GLFW_KEY_DELETE)) {
            if (cursor < text.length()) setText(text.substring(0, cursor) + text.substring(cursor + 1));
        } else if (key.is(GLFW.GLFW_KEY_LEFT)) {
            setCursorPosition(cursor - 1);
        } else if (key.is(GLFW.GLFW_KEY_RIGHT)) {
            setCursorPosition(cursor + 1);
        } else if (key.is(GLFW.GLFW_KEY_HOME)) {
            setCursorPosition(0);
        } else if (key.is(GLFW.GLFW_KEY_END)) {
            setCursorPosition(text.length());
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

    public void drawTextBox(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawTextBox(graphics, x, y, w, h);
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawTextBox(graphics, theme, x, y, w, h);
        int ty = y + (h - theme.getFontHeight() + 1) / 2;
        Color4I color = textColor != null ? textColor : theme.getContentColor(getWidgetType());
        if (text.isEmpty() && !focused && !ghostText.isEmpty()) {
            theme.drawString(graphics, ghostText, x + 4, ty, color.withAlpha(120), 0);
            return;
        }
        String shown = theme.trimStringToWidth(text, w - 8);
        theme.drawString(graphics, shown, x + 4, ty, color, 0);
        if (focused) {
            int cx = x + 4 + theme.getStringWidth(text.substring(0, Math.min(cursor, shown.length())));
            color.draw(graphics, cx, ty - 1, 1, theme.getFontHeight() + 1);
        }
    }
}
