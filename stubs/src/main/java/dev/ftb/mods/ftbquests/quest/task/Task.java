// Stand-in for FTB Quests' Task: one goal of a quest, with a type and a max progress.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.QuestObjectType;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public abstract class Task extends QuestObject {
    protected final Quest quest;

    public Task(long id, Quest quest) {
        super(id);
        this.quest = quest;
    }

    /** A task of the type named in the file ("item" or "ftbquests:item"); unknown types read as item tasks. */
    public static Task create(String type, long id, Quest quest) {
        ResourceLocation typeId = type == null || type.isEmpty() ? new ResourceLocation("ftbquests", "item")
                : type.contains(":") ? new ResourceLocation(type) : new ResourceLocation("ftbquests", type);
        TaskType taskType = TaskTypes.TYPES.getOrDefault(typeId, TaskTypes.ITEM);
        return taskType.createTask(id, quest);
    }

    public Quest getQuest() {
        return quest;
    }

    public abstract TaskType getType();

    @Override
    public QuestObjectType getObjectType() {
        return QuestObjectType.TASK;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return quest.getQuestFile();
    }

    @Override
    public long getParentID() {
        return quest.id;
    }

    public long getMaxProgress() {
        return 1L;
    }

    public String formatProgress(TeamData data, long progress) {
        return Long.toString(progress);
    }

    public String formatMaxProgress() {
        return Long.toString(getMaxProgress());
    }

    /** Checks the player's items for this task (called by the inventory detection). */
    public void submitTask(TeamData data, ServerPlayer player, ItemStack craftedItem) {
    }

    @Override
    public void onCreated() {
        if (!quest.getTasks().contains(this)) quest.getTasks().add(this);
    }

    @Override
    public void deleteSelf() {
        quest.getTasks().remove(this);
        super.deleteSelf();
    }
}
