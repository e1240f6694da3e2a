// Stand-in for FTB Quests' CopyQuestMessage: client -> server, copy a quest (with its tasks and rewards) to x/y in a chapter.
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.simple.BaseC2SMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class CopyQuestMessage extends BaseC2SMessage {
    private final long questId;
    private final long chapterId;
    private final double x, y;
    private final boolean copyDependencies;

    public CopyQuestMessage(Quest quest, Chapter chapter, double x, double y, boolean copyDependencies) {
        this.questId = quest.id;
        this.chapterId = chapter.id;
        this.x = x;
        this.y = y;
        this.copyDependencies = copyDependencies;
    }

    /** Returns the copy (null when the quest or chapter is gone). */
    public Quest handle(ServerPlayer sender) {
        // The sender is ignored, so no edit-permission check runs and clients are not sent the new
        // objects; FTB Quests checks the permission and sends each created object to clients.
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        Quest source = file == null ? null : file.getQuest(questId);
        Chapter chapter = file == null ? null : file.getChapter(chapterId);
        if (source == null || chapter == null) return null;
        Quest copy = new Quest(file.newID(), chapter);
        CompoundTag data = new CompoundTag();
        source.writeData(data);
        if (!copyDependencies) data.m_128473_("dependencies");
        data.m_128359_("id", copy.getCodeString());
        copy.readData(data);
        copy.setPosition(x, y);
        file.register(copy);
        copy.onCreated();
        for (Task task : source.getTasks()) {
            Task t = task.getType().createTask(file.newID(), copy);
            CompoundTag td = new CompoundTag();
            task.writeData(td);
            td.m_128359_("id", t.getCodeString());
            t.readData(td);
            file.register(t);
            t.onCreated();
        }
        for (Reward reward : source.getRewards()) {
            Reward r = Reward.create(reward.getTypeForNBT(), file.newID(), copy);
            CompoundTag rd = new CompoundTag();
            reward.writeData(rd);
            rd.m_128359_("id", r.getCodeString());
            r.readData(rd);
            file.register(r);
            r.onCreated();
        }
        file.clearCachedData();
        file.saveNow();
        return copy;
    }
}
