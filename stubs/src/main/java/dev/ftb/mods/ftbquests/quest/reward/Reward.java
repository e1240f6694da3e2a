// Stand-in for FTB Quests' Reward: something a completed quest gives.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.QuestObjectType;

public abstract class Reward extends QuestObjectBase {
    protected final Quest quest;

    public Reward(long id, Quest quest) {
        super(id);
        this.quest = quest;
    }

    /** A reward of the type named in the file: "random" or "item" (unknown types read as item rewards). */
    public static Reward create(String type, long id, Quest quest) {
        String t = type == null ? "" : type.startsWith("ftbquests:") ? type.substring(10) : type;
        return "random".equals(t) ? new RandomReward(id, quest) : new ItemReward(id, quest);
    }

    public Quest getQuest() {
        return quest;
    }

    /** The type id stored as "type" in the quest file. */
    public abstract String getTypeForNBT();

    @Override
    public QuestObjectType getObjectType() {
        return QuestObjectType.REWARD;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return quest.getQuestFile();
    }

    @Override
    public long getParentID() {
        return quest.id;
    }

    @Override
    public void onCreated() {
        if (!quest.getRewards().contains(this)) quest.getRewards().add(this);
    }

    @Override
    public void deleteSelf() {
        quest.getRewards().remove(this);
        super.deleteSelf();
    }
}
