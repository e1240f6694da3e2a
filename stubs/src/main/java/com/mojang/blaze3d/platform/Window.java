// Stand-in for Minecraft's Window: no real window; a GUI-scaled size (system properties host.gui_width / host.gui_height, default 640x360) and the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private int guiWidth = Integer.getInteger("host.gui_width", 640);
    private int guiHeight = Integer.getInteger("host.gui_height", 360);
    private final Set<Integer> keysDown = new HashSet<>();

    /** getGuiScaledWidth */
    public int m_85445_() {
        return guiWidth;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return guiHeight;
    }

    public void setGuiScaledSize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
    }

    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }
}
