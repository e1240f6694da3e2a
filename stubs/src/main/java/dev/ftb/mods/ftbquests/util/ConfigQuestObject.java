// Stand-in for FTB Quests' ConfigQuestObject: a config value that picks a quest object accepted by a filter.
package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.function.Predicate;

public class ConfigQuestObject<T extends QuestObjectBase> extends ConfigValue<T> {
    public final Predicate<QuestObjectBase> predicate;

    public ConfigQuestObject(Predicate<QuestObjectBase> predicate) {
        this.predicate = predicate;
    }
}
