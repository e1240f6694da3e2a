// Stand-in for FTB Library's Icons: the named built-in icons the mod uses, as texture icons.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.resources.ResourceLocation;

public interface Icons {
    Icon ACCEPT = icon("accept");
    Icon ACCEPT_GRAY = icon("accept_gray");
    Icon ADD = icon("add");
    Icon ART = icon("art");
    Icon BELL = icon("bell");
    Icon BOOK = icon("book");
    Icon CANCEL = icon("cancel");
    Icon CHAT = icon("chat");
    Icon CHECK = icon("check");
    Icon CLOSE = icon("close");
    Icon CONTROLLER = icon("controller");
    Icon DIAMOND = icon("diamond");
    Icon DOWN = icon("down");
    Icon GLOBE = icon("globe");
    Icon INFO = icon("info");
    Icon LEFT = icon("left");
    Icon MARKER = icon("marker");
    Icon NOTES = icon("notes");
    Icon PLAYER = icon("player");
    Icon RIGHT = icon("right");
    Icon SETTINGS = icon("settings");
    Icon TIME = icon("time");
    Icon UP = icon("up");

    private static Icon icon(String name) {
        return new ImageIcon(new ResourceLocation("ftblibrary", "textures/icons/" + name + ".png"));
    }
}
