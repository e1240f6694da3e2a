// Stand-in for FTB Quests' FTBQuestsTheme: the library's default theme, shared as INSTANCE.
package dev.ftb.mods.ftbquests.client.gui;

import dev.ftb.mods.ftblibrary.ui.Theme;

public class FTBQuestsTheme extends Theme {
    public static final FTBQuestsTheme INSTANCE = new FTBQuestsTheme();
}
