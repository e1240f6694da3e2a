// Stand-in for FTB Quests' ThemeProperties: the theme values the mod reads, with the default theme's colours, icons and spacing.
package dev.ftb.mods.ftbquests.quest.theme.property;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;

public final class ThemeProperties {
    private ThemeProperties() {
    }

    /**
     * Values are fixed here in code, whereas FTB Quests declares these properties by name and
     * takes their values from the theme file in its resources, which resource packs can override.
     */
    public static final ThemeProperty<Color4I> WIDGET_BORDER = new ThemeProperty<>("widget_border", Color4I.rgba(0xFF5A5A5A));
    public static final ThemeProperty<Color4I> SELECTED_HILITE_1 = new ThemeProperty<>("selected_hilite_1", Color4I.rgba(0x30FFFFFF));
    public static final ThemeProperty<Color4I> SELECTED_HILITE_2 = new ThemeProperty<>("selected_hilite_2", Color4I.rgba(0x10FFFFFF));
    public static final ThemeProperty<Color4I> QUEST_COMPLETED_COLOR = new ThemeProperty<>("quest_completed_color", Color4I.rgba(0xFF56FF56));
    public static final ThemeProperty<Color4I> QUEST_STARTED_COLOR = new ThemeProperty<>("quest_started_color", Color4I.rgba(0xFF00FFFF));
    public static final ThemeProperty<Color4I> QUEST_NOT_STARTED_COLOR = new ThemeProperty<>("quest_not_started_color", Color4I.rgba(0xFFFFFFFF));
    public static final ThemeProperty<Color4I> QUEST_LOCKED_COLOR = new ThemeProperty<>("quest_locked_color", Color4I.rgba(0xFF7F7F7F));
    public static final ThemeProperty<Double> QUEST_SPACING = new ThemeProperty<>("quest_spacing", 4D);
    public static final ThemeProperty<Icon> CLOSE_ICON = new ThemeProperty<>("close_icon", Icon.getIcon("ftbquests:textures/gui/close.png"));
    public static final ThemeProperty<Icon> ALERT_ICON = new ThemeProperty<>("alert_icon", Icon.getIcon("ftbquests:textures/gui/alert.png"));
    public static final ThemeProperty<Icon> CHECK_ICON = new ThemeProperty<>("check_icon", Icon.getIcon("ftbquests:textures/gui/check.png"));
    public static final ThemeProperty<Icon> MOVE_UP_ICON = new ThemeProperty<>("move_up_icon", Icon.getIcon("ftbquests:textures/gui/move_up.png"));
    public static final ThemeProperty<Icon> DELETE_ICON = new ThemeProperty<>("delete_icon", Icon.getIcon("ftbquests:textures/gui/delete.png"));
}
