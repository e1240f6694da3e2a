// Stand-in for FTB Quests' CreateObjectMessage: client -> server, a new object (type, parent, data, extra); the server makes it with a fresh id.
package dev.ftb.mods.ftbquests.net;

import com.mojang.logging.LogUtils;
import dev.architectury.networking.simple.BaseC2SMessage;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.QuestObjectType;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class CreateObjectMessage extends BaseC2SMessage {
    private final long parent;
    private final QuestObjectType type;
    private final CompoundTag nbt;
    private final CompoundTag extra;

    public CreateObjectMessage(QuestObjectBase object, CompoundTag extra) {
        this.parent = object.getParentID();
        this.type = object.getObjectType();
        this.nbt = new CompoundTag();
        object.writeData(nbt);
        this.extra = extra;
    }

    /** Creates the object on the server; returns it (null when the parent is gone). */
    public QuestObjectBase handle(ServerPlayer sender) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) return null;
        long id = file.newID();
        QuestObjectBase object;
        try {
            object = file.create(id, type, parent, extra == null ? new CompoundTag() : extra);
        } catch (IllegalArgumentException e) {
            LogUtils.getLogger().warn("CreateObjectMessage: {}", e.getMessage());
            return null;
        }
        CompoundTag data = nbt.m_6426_();
        data.m_128359_("id", QuestObjectBase.getCodeString(id));
        object.readData(data);
        file.register(object);
        object.onCreated();
        file.clearCachedData();
        file.saveNow();
        return object;
    }
}
