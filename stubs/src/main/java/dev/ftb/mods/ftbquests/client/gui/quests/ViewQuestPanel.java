// Stand-in for FTB Quests' ViewQuestPanel: the quest view (title, task buttons, subtitle, description pages), plain.
package dev.ftb.mods.ftbquests.client.gui.quests;

import com.mojang.datafixers.util.Pair;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.ModalPanel;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.VerticalSpaceWidget;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.client.ImageComponent;
import dev.ftb.mods.ftbquests.client.gui.ImageComponentWidget;
import dev.ftb.mods.ftbquests.client.gui.MultilineTextEditorScreen;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.Task;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ViewQuestPanel extends ModalPanel {
    private static final String PAGE_BREAK = "{@pagebreak}";

    private final QuestScreen questScreen;
    private Quest quest = null;
    private BlankPanel panelText;
    private final List<Pair<Integer, Integer>> pageIndices = new ArrayList<>();
    private int currentPage = 0;
    private TextField titleField;

    public ViewQuestPanel(QuestScreen questScreen) {
        super(questScreen);
        this.questScreen = questScreen;
        this.panelText = new BlankPanel(this);
    }

    @Nullable
    public Quest getViewedQuest() {
        return quest;
    }

    public void setViewedQuest(@Nullable Quest newQuest) {
        if (quest != newQuest) {
            currentPage = 0;
        }
        quest = newQuest;
        if (quest != null) {
            refreshWidgets();
        } else {
            clearWidgets();
        }
    }

    private int getCurrentPage() {
        return Math.max(0, Math.min(currentPage, pageIndices.size() - 1));
    }

    /** The image a description line holds, if it is an image line. */
    @Nullable
    private ImageComponent findImageComponent(Component c) {
        if (c.m_214077_() instanceof ImageComponent image) {
            return image;
        }
        for (Component sibling : c.getSiblings()) {
            ImageComponent image = findImageComponent(sibling);
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    private void computePages() {
        pageIndices.clear();
        List<String> raw = quest.getRawDescription();
        int start = 0;
        for (int i = 0; i < raw.size(); i++) {
            if (raw.get(i).trim().equals(PAGE_BREAK)) {
                pageIndices.add(Pair.of(start, i - 1));
                start = i + 1;
            }
        }
        if (start < raw.size()) {
            pageIndices.add(Pair.of(start, raw.size() - 1));
        }
    }

    @Override
    public void addWidgets() {
        if (quest == null) {
            return;
        }
        int w = Math.max(120, Math.min(300, questScreen.width - 40));
        setWidth(w);
        titleField = new TextField(this);
        titleField.setMaxWidth(w - 8);
        titleField.setText(quest.getTitle());
        add(titleField);
        // The quest's tasks: one small button each, in the top right corner.
        int tx = w - 4 - 12 * quest.getTasks().size();
        for (Task task : quest.getTasks()) {
            // Clicking a task button does nothing in this stub, whereas in FTB Quests the click
            // acts on that task.
            SimpleButton taskButton = new SimpleButton(this, List.of(task.getTitle()), task.getIcon(), (b, m) -> {});
            taskButton.setPosAndSize(tx, 4, 12, 12);
            add(taskButton);
            tx += 12;
        }

        panelText = new BlankPanel(this);
        panelText.setPosAndSize(4, 0, w - 8, 0);
        add(panelText);
        computePages();

        boolean canEdit = questScreen.file.canEdit();
        Component subtitle = quest.getSubtitle();
        if (!subtitle.getString().isEmpty()) {
            TextField field = new QuestDescriptionField(panelText, this, -1);
            field.setMaxWidth(panelText.width);
            field.setText(subtitle.m_6881_().m_130940_(ChatFormatting.GRAY));
            panelText.add(field);
            panelText.add(new VerticalSpaceWidget(panelText, 7));
        }
        addDescriptionText(canEdit, subtitle);
        panelText.setHeight(panelText.align(WidgetLayout.VERTICAL));
    }

    /** Adds the lines of the current page to the text panel. */
    private void addDescriptionText(boolean canEdit, Component subtitle) {
        if (pageIndices.isEmpty()) {
            return;
        }
        Pair<Integer, Integer> page = pageIndices.get(getCurrentPage());
        List<Component> description = quest.getDescription();
        for (int i = page.getFirst(); i <= page.getSecond() && i < description.size(); i++) {
            Component line = description.get(i);
            ImageComponent image = findImageComponent(line);
            if (image != null) {
                panelText.add(new ImageComponentWidget(this, panelText, image, i));
            } else {
                TextField field = new QuestDescriptionField(panelText, this, i);
                field.setMaxWidth(panelText.width);
                field.setText(line);
                panelText.add(field);
            }
        }
    }

    @Override
    public void alignWidgets() {
        if (quest == null) {
            setPosAndSize(0, 0, 0, 0);
            return;
        }
        titleField.setPos(4, 4);
        panelText.setY(titleField.posY + titleField.height + 6);
        int h = panelText.posY + panelText.height + 6;
        if (pageIndices.size() > 1) {
            h += 12;
        }
        setHeight(Math.min(h, Math.max(40, questScreen.height - 20)));
        setPos((questScreen.width - width) / 2, (questScreen.height - height) / 2);
    }

    /** Edits a description line: a context menu first when asked, then the description editor. */
    public void editDescLine(Widget clickedWidget, int line, boolean context, @Nullable Object type) {
        if (quest == null || !questScreen.file.canEdit()) {
            return;
        }
        if (context) {
            List<ContextMenuItem> menu = new ArrayList<>();
            menu.add(new ContextMenuItem(Component.m_237115_("selectServer.edit"), Icons.SETTINGS,
                    b -> editDescLine(clickedWidget, line, false, type)));
            questScreen.openContextMenu(menu);
            return;
        }
        Quest edited = quest;
        new MultilineTextEditorScreen(Component.m_237115_("ftbquests.quest.description"), edited.getRawDescription(), lines -> {
            edited.getRawDescription().clear();
            edited.getRawDescription().addAll(lines);
            edited.clearCachedData();
            new EditObjectMessage(edited).sendToServer();
            questScreen.refreshViewQuestPanel();
        }).atLine(Math.max(0, line)).openGui();
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (super.mousePressed(button)) {
            return true;
        }
        if (quest != null && isMouseOver() && pageIndices.size() > 1 && getMouseY() >= getY() + height - 12) {
            currentPage = (getCurrentPage() + (button.isLeft() ? 1 : pageIndices.size() - 1)) % pageIndices.size();
            refreshWidgets();
            return true;
        }
        if (quest != null && !checkMouseOver(getMouseX(), getMouseY())) {
            questScreen.closeQuest();
            return true;
        }
        return false;
    }

    @Override
    public void keyReleased(Key key) {
        super.keyReleased(key);
    }

    @Override
    public void onClosed() {
        super.onClosed();
        quest = null;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawContextMenuBackground(graphics, x, y, w, h);
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.draw(graphics, theme, x, y, w, h);
        if (quest != null && pageIndices.size() > 1) {
            theme.drawString(graphics, (getCurrentPage() + 1) + "/" + pageIndices.size(), x + w / 2 - 8, y + h - 11);
        }
    }

    /** One line of the subtitle or description; right-click in edit mode edits it. */
    public static class QuestDescriptionField extends TextField {
        private final ViewQuestPanel view;
        private final int line;

        public QuestDescriptionField(Panel panel, ViewQuestPanel view, int line) {
            super(panel);
            this.view = view;
            this.line = line;
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            if (line >= 0 && button.isRight() && isMouseOver() && view.questScreen.file.canEdit()) {
                view.editDescLine(this, line, true, null);
                return true;
            }
            return false;
        }
    }
}
