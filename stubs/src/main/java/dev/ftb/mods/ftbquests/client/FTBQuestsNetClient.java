// Stand-in for FTB Quests' FTBQuestsNetClient: applies the server's object changes to the client quest file.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.QuestObjectType;
import net.minecraft.nbt.CompoundTag;

import java.util.UUID;

public class FTBQuestsNetClient {
    private static void changed(ClientQuestFile file) {
        file.clearCachedData();
        file.getQuestScreen().ifPresent(QuestScreen::refreshData);
    }

    public static void editObject(long id, CompoundTag nbt) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        QuestObjectBase object = file == null ? null : file.getBase(id);
        if (object != null) {
            object.readData(nbt.m_6426_());
            changed(file);
        }
    }

    public static void deleteObject(long id) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        QuestObjectBase object = file == null ? null : file.getBase(id);
        if (object != null) {
            object.deleteChildren();
            object.deleteSelf();
            changed(file);
        }
    }

    public static void createObject(long id, long parent, QuestObjectType type, CompoundTag nbt, CompoundTag extra, UUID creator) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        if (file == null || file.getBase(id) != null) {
            return;
        }
        QuestObjectBase object = file.create(id, type, parent, extra == null ? new CompoundTag() : extra);
        CompoundTag data = nbt.m_6426_();
        data.m_128359_("id", QuestObjectBase.getCodeString(id));
        object.readData(data);
        file.register(object);
        object.onCreated();
        changed(file);
    }

    public static void moveQuest(long id, long chapterId, double x, double y) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        if (file != null && file.getBase(id) instanceof Movable movable) {
            movable.onMoved(x, y, chapterId);
            changed(file);
        }
    }
}
