// Stand-in for FTB Library's KeyModifiers: the GLFW modifier bits of a key event.
package dev.ftb.mods.ftblibrary.ui.input;

import org.lwjgl.glfw.GLFW;

public class KeyModifiers {
    public final int modifiers;

    public KeyModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

    public boolean shift() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public boolean control() {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    public boolean alt() {
        return (modifiers & GLFW.GLFW_MOD_ALT) != 0;
    }

    public boolean onlyControl() {
        return (modifiers & (GLFW.GLFW_MOD_SHIFT | GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_ALT)) == GLFW.GLFW_MOD_CONTROL;
    }
}
