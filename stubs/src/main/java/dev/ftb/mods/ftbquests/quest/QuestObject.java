// Stand-in for FTB Quests' QuestObject: a quest object that has progress (file, group, chapter, quest, task).
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbquests.events.QuestProgressEventData;

public abstract class QuestObject extends QuestObjectBase {
    public QuestObject(long id) {
        super(id);
    }

    public boolean isVisible(TeamData data) {
        return true;
    }

    /** Called when the object becomes completed for a team. */
    public void onCompleted(QuestProgressEventData<?> data) {
    }

    /** Objects whose completion counts towards this one (quests of a chapter, tasks of a quest). */
    public java.util.List<? extends QuestObject> getChildren() {
        return java.util.List.of();
    }

    public Color4I getProgressColor(TeamData data, boolean dim) {
        Color4I color;
        if (data == null) color = Color4I.WHITE;
        else if (data.isCompleted(this)) color = Color4I.GREEN;
        else if (data.isStarted(this)) color = Color4I.rgb(0x5555FF);
        else color = Color4I.WHITE;
        return dim ? color.withAlpha(160) : color;
    }
}
