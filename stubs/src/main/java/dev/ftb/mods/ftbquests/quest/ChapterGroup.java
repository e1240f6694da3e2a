// Stand-in for FTB Quests' ChapterGroup: a named group of chapters in the sidebar.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

public class ChapterGroup extends QuestObject {
    public final BaseQuestFile file;
    public final List<Chapter> chapters = new ArrayList<>();
    private boolean guiCollapsed;

    public ChapterGroup(long id, BaseQuestFile file) {
        super(id);
        this.file = file;
    }

    @Override
    public QuestObjectType getObjectType() {
        return QuestObjectType.CHAPTER_GROUP;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return file;
    }

    @Override
    public net.minecraft.network.chat.Component getAltTitle() {
        return isDefaultGroup() ? net.minecraft.network.chat.Component.m_237119_() : super.getAltTitle();
    }

    public boolean isDefaultGroup() {
        return this == file.getDefaultChapterGroup();
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public List<Chapter> getVisibleChapters(TeamData data) {
        List<Chapter> list = new ArrayList<>();
        for (Chapter chapter : chapters) {
            if (chapter.isVisible(data)) list.add(chapter);
        }
        return list;
    }

    @Override
    public List<Chapter> getChildren() {
        return chapters;
    }

    public boolean isGuiCollapsed() {
        return guiCollapsed;
    }

    public void toggleCollapsed() {
        guiCollapsed = !guiCollapsed;
    }

    @Override
    public void onCreated() {
        if (!file.getChapterGroups().contains(this)) file.getChapterGroups().add(this);
    }

    @Override
    public void deleteSelf() {
        for (Chapter chapter : new ArrayList<>(chapters)) {
            chapter.setGroup(file.getDefaultChapterGroup());
        }
        file.getChapterGroups().remove(this);
        super.deleteSelf();
    }
}
