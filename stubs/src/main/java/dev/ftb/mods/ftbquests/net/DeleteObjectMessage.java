// Stand-in for FTB Quests' DeleteObjectMessage: client -> server, delete an object (and what it owns) by id.
package dev.ftb.mods.ftbquests.net;

import com.mojang.logging.LogUtils;
import dev.architectury.networking.simple.BaseC2SMessage;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import net.minecraft.server.level.ServerPlayer;

public class DeleteObjectMessage extends BaseC2SMessage {
    private final long id;

    public DeleteObjectMessage(long id) {
        this.id = id;
    }

    /**
     * The sender is ignored: there is no edit-permission check and no broadcast to clients, both
     * of which FTB Quests does.
     */
    public void handle(ServerPlayer sender) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        QuestObjectBase object = file == null ? null : file.getBase(id);
        if (object == null) {
            LogUtils.getLogger().warn("DeleteObjectMessage: no object {}", QuestObjectBase.getCodeString(id));
            return;
        }
        object.deleteChildren();
        object.deleteSelf();
        file.clearCachedData();
        file.saveNow();
    }
}
