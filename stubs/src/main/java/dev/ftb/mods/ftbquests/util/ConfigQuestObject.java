// Stand-in for FTB Quests' ConfigQuestObject: a config value that picks a quest object accepted by a filter (typed as its id).
package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.function.Predicate;

public class ConfigQuestObject<T extends QuestObjectBase> extends ConfigValue<T> {
    public final Predicate<QuestObjectBase> predicate;

    public ConfigQuestObject(Predicate<QuestObjectBase> predicate) {
        this.predicate = predicate;
    }

    /** The client book's object with this hex id, when the filter accepts it. */
    @Override
    @SuppressWarnings("unchecked")
    public T parse(String text) {
        QuestObjectBase object = ClientQuestFile.INSTANCE == null ? null : ClientQuestFile.INSTANCE.getBase(Long.parseUnsignedLong(text.trim(), 16));
        if (object == null || !predicate.test(object)) throw new IllegalArgumentException("no such object: " + text);
        return (T) object;
    }

    @Override
    public String getStringForGUI(T v) {
        return v == null ? "none" : v.getTitle().getString();
    }
}
