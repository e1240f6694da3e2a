// Stand-in for FTB Quests' ChapterImageButton: a chapter image placed on the quest map.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ChapterImageButton extends Button implements QuestPositionableButton {
    private final QuestScreen questScreen;
    private final ChapterImage chapterImage;

    public ChapterImageButton(Panel panel, ChapterImage chapterImage) {
        super(panel, Component.m_237119_(), chapterImage.getImage());
        this.questScreen = (QuestScreen) panel.getGui();
        this.chapterImage = chapterImage;
    }

    @Override
    public Position getPosition() {
        return new Position(chapterImage.getX(), chapterImage.getY(), chapterImage.getWidth(), chapterImage.getHeight());
    }

    @Override
    public boolean shouldDraw() {
        return !chapterImage.editorsOnly || questScreen.file.canEdit();
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        chapterImage.getImage().draw(graphics, x, y, w, h);
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        for (String line : chapterImage.hover) {
            list.add(Component.m_237113_(line));
        }
    }

    /**
     * Right-click here offers only Move and Delete, while FTB Quests' chapter image button also
     * offers an entry for editing the image's settings.
     */
    @Override
    public void onClicked(MouseButton button) {
        if (button.isRight() && questScreen.file.canEdit()) {
            List<ContextMenuItem> contextMenu = new ArrayList<>();
            contextMenu.add(new ContextMenuItem(Component.m_237115_("gui.move"), Icons.UP, b -> questScreen.initiateMoving(chapterImage)));
            contextMenu.add(new ContextMenuItem(Component.m_237115_("selectServer.delete"), Icons.CLOSE, b -> {
                Chapter chapter = chapterImage.getChapter();
                chapter.removeImage(chapterImage);
                new EditObjectMessage(chapter).sendToServer();
                questScreen.refreshData();
            }));
            getGui().openContextMenu(contextMenu);
        }
    }
}
