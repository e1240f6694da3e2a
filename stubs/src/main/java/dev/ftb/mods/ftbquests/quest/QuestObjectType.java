// Stand-in for FTB Quests' QuestObjectType: the kinds of quest objects, with their SNBT/type ids.
package dev.ftb.mods.ftbquests.quest;

public enum QuestObjectType {
    FILE("file"),
    CHAPTER_GROUP("chapter_group"),
    CHAPTER("chapter"),
    QUEST("quest"),
    QUEST_LINK("quest_link"),
    TASK("task"),
    REWARD("reward"),
    REWARD_TABLE("reward_table");

    private final String id;

    QuestObjectType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static QuestObjectType byId(String id) {
        for (QuestObjectType type : values()) {
            if (type.id.equals(id)) return type;
        }
        return null;
    }
}
