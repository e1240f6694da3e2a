// Stand-in for FTB Library's WidgetType: how a widget is drawn (normal, hovered, disabled).
package dev.ftb.mods.ftblibrary.ui;

public enum WidgetType {
    NORMAL, MOUSE_OVER, DISABLED;

    public static WidgetType mouseOver(boolean over) {
        return over ? MOUSE_OVER : NORMAL;
    }
}
