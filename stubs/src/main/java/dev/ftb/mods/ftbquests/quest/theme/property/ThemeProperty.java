// Stand-in for FTB Quests' ThemeProperty: a named theme value (the default theme's value; no theme files are read).
package dev.ftb.mods.ftbquests.quest.theme.property;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

public class ThemeProperty<T> {
    public final String name;
    private final T defaultValue;

    public ThemeProperty(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T get() {
        return defaultValue;
    }

    /** The value for the object (themes may set values per object; the default theme does not). */
    public T get(QuestObjectBase object) {
        return defaultValue;
    }
}
