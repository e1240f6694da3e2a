// Stand-in for FTB Library's NordTheme: the Nord-coloured theme; the base Theme already draws in those colours.
package dev.ftb.mods.ftblibrary.ui;

public class NordTheme extends Theme {
    public static final NordTheme THEME = new NordTheme();
}
