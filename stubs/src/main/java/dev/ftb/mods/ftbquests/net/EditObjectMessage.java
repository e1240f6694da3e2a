// Stand-in for FTB Quests' EditObjectMessage: client -> server, an object's new data; the server reads it into its object and saves the book.
package dev.ftb.mods.ftbquests.net;

import com.mojang.logging.LogUtils;
import dev.architectury.networking.simple.BaseC2SMessage;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class EditObjectMessage extends BaseC2SMessage {
    private final long id;
    private final CompoundTag nbt;

    public EditObjectMessage(QuestObjectBase object) {
        this.id = object.id;
        this.nbt = new CompoundTag();
        object.writeData(nbt);
    }

    public void handle(ServerPlayer sender) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        QuestObjectBase object = file == null ? null : file.getBase(id);
        if (object == null) {
            LogUtils.getLogger().warn("EditObjectMessage: no object {}", QuestObjectBase.getCodeString(id));
            return;
        }
        object.readData(nbt.m_6426_());
        file.clearCachedData();
        file.saveNow();
    }
}
