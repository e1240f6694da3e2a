// Stand-in for FTB Library's Key: one key event (GLFW key code, scan code, modifiers).
package dev.ftb.mods.ftblibrary.ui.input;

import org.lwjgl.glfw.GLFW;

public class Key {
    public final int keyCode;
    public final int scanCode;
    public final KeyModifiers modifiers;

    public Key(int keyCode, int scanCode, int modifiers) {
        this.keyCode = keyCode;
        this.scanCode = scanCode;
        this.modifiers = new KeyModifiers(modifiers);
    }

    public boolean is(int key) {
        return keyCode == key;
    }

    public boolean esc() {
        return is(GLFW.GLFW_KEY_ESCAPE);
    }

    public boolean enter() {
        return is(GLFW.GLFW_KEY_ENTER) || is(GLFW.GLFW_KEY_KP_ENTER);
    }

    public boolean backspace() {
        return is(GLFW.GLFW_KEY_BACKSPACE);
    }

    @Override
    public String toString() {
        return "Key[" + keyCode + (modifiers.modifiers != 0 ? " mods " + modifiers.modifiers : "") + "]";
    }
}
