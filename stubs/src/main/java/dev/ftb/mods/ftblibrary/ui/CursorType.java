// Stand-in for FTB Library's CursorType: the mouse cursor a widget asks for.
package dev.ftb.mods.ftblibrary.ui;

public enum CursorType {
    ARROW, IBEAM, CROSSHAIR, HAND, HRESIZE, VRESIZE
}
