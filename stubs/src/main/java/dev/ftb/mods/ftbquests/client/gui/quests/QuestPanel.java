// Stand-in for FTB Quests' QuestPanel: the scrollable quest map of the selected chapter, plain.
package dev.ftb.mods.ftbquests.client.gui.quests;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.datafixers.util.Pair;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.net.CreateObjectMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.net.MoveMovableMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.Quest;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class QuestPanel extends Panel {
    /** Extra quest units around the outermost objects: across, and down. */
    private static final double PAD_X = 40D, PAD_Y = 30D;

    private final QuestScreen questScreen;
    private double questMinX, questMinY, questMaxX, questMaxY;

    public QuestPanel(Panel panel) {
        super(panel);
        questScreen = (QuestScreen) panel.getGui();
    }

    /** Pixels per quest unit. */
    private double unit() {
        return questScreen.getQuestButtonSize() + questScreen.getQuestButtonSpacing();
    }

    @Override
    public void addWidgets() {
        Chapter chapter = questScreen.selectedChapter;
        if (chapter == null) {
            return;
        }
        for (ChapterImage image : chapter.getImages()) {
            add(new ChapterImageButton(this, image));
        }
        for (Quest quest : chapter.getQuests()) {
            add(new QuestButton(this, quest));
        }
    }

    @Override
    public void alignWidgets() {
        updateMinMax();
        double unit = unit(), size = questScreen.getQuestButtonSize();
        for (Widget widget : widgets) {
            if (widget instanceof QuestPositionableButton button) {
                QuestPositionableButton.Position p = button.getPosition();
                int w = Math.max(1, (int) (p.w() * size));
                int h = Math.max(1, (int) (p.h() * size));
                int cx = (int) ((p.x() - questMinX) * unit);
                int cy = (int) ((p.y() - questMinY) * unit);
                widget.setPosAndSize(cx - w / 2, cy - h / 2, w, h);
            }
        }
    }

    /** Recomputes the quest-space bounds and the screen's scroll extents. */
    public void updateMinMax() {
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (Widget widget : widgets) {
            if (widget instanceof QuestPositionableButton button) {
                QuestPositionableButton.Position p = button.getPosition();
                minX = Math.min(minX, p.x() - p.w() / 2D);
                minY = Math.min(minY, p.y() - p.h() / 2D);
                maxX = Math.max(maxX, p.x() + p.w() / 2D);
                maxY = Math.max(maxY, p.y() + p.h() / 2D);
            }
        }
        if (minX == Double.POSITIVE_INFINITY) {
            minX = minY = maxX = maxY = 0D;
        }
        double unit = unit();
        questMinX = minX - PAD_X;
        questMaxX = maxX + PAD_X;
        questMinY = minY - PAD_Y;
        questMaxY = maxY + PAD_Y;
        questScreen.scrollWidth = (questMaxX - questMinX) * unit;
        questScreen.scrollHeight = (questMaxY - questMinY) * unit;
    }

    /** Quest-space x under the given screen x. */
    double toQuestX(int screenX) {
        return (screenX - getX() + getScrollX()) / unit() + questMinX;
    }

    double toQuestY(int screenY) {
        return (screenY - getY() + getScrollY()) / unit() + questMinY;
    }

    /** Centres the view on the middle of the map. */
    public void resetScroll() {
        alignWidgets();
        setScrollX((questScreen.scrollWidth - width) / 2D);
        setScrollY((questScreen.scrollHeight - height) / 2D);
    }

    /** Scrolls so that the given quest-space point is at the centre of the panel. */
    public void scrollTo(double x, double y) {
        updateMinMax();
        double unit = unit();
        setScrollX((x - questMinX) * unit - width / 2D);
        setScrollY((y - questMinY) * unit - height / 2D);
    }

    /** Runs the action and then scrolls back to the quest-space point that was at the centre. */
    public void withPreservedPos(Consumer<QuestPanel> action) {
        // Read through the extents of the current layout, which still holds when the button size just changed.
        double unitX = questScreen.scrollWidth > 0D ? questScreen.scrollWidth / (questMaxX - questMinX) : unit();
        double unitY = questScreen.scrollHeight > 0D ? questScreen.scrollHeight / (questMaxY - questMinY) : unit();
        double cx = (getScrollX() + width / 2D) / unitX + questMinX;
        double cy = (getScrollY() + height / 2D) / unitY + questMinY;
        action.accept(this);
        scrollTo(cx, cy);
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.draw(graphics, theme, x, y, w, h);
        // Objects being moved are drawn where they would land, in a pose one object wide and high.
        if (questScreen.movingObjects && !questScreen.selectedObjects.isEmpty() && isMouseOver()) {
            Pair<Double, Double> xy = questScreen.getSnappedXY();
            Movable first = questScreen.selectedObjects.get(0);
            double unit = unit(), size = questScreen.getQuestButtonSize();
            for (Movable movable : questScreen.selectedObjects) {
                double mw = movable.getWidth() * size, mh = movable.getHeight() * size;
                double px = getX() - getScrollX() + (xy.getFirst() + movable.getX() - first.getX() - questMinX) * unit - mw / 2D;
                double py = getY() - getScrollY() + (xy.getSecond() + movable.getY() - first.getY() - questMinY) * unit - mh / 2D;
                PoseStack pose = graphics.m_280168_();
                pose.m_85836_();
                pose.m_252880_((float) px, (float) py, 0F);
                pose.m_85841_((float) mw, (float) mh, 1F);
                movable.drawMoved(graphics);
                pose.m_85849_();
            }
        }
    }

    /** Draws the dependency connections under the quest buttons. */
    @Override
    public void drawOffsetBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        PoseStack poseStack = graphics.m_280168_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        float lineWidth = (float) (questScreen.getZoom() / 16D * 1.5D);
        for (Widget widget : new ArrayList<>(widgets)) {
            if (widget instanceof QuestButton button) {
                for (QuestButton prerequisite : button.getDependencies()) {
                    // Every line here has the same fixed grey colour and a texture offset of 0,
                    // unlike FTB Quests, which colours connection lines by quest state and scrolls
                    // their texture over time.
                    renderConnection(widget, prerequisite, poseStack, buffer, lineWidth, 180, 180, 180, 255, 255, 0F, tesselator);
                }
            }
        }
    }

    /** One straight line from the dependent widget to its prerequisite button. */
    protected void renderConnection(Widget widget, QuestButton button, PoseStack poseStack, BufferBuilder buffer,
                                    float s, int r, int g, int b, int a, int a1, float mu, Tesselator tesselator) {
        double sx = widget.getX() + widget.width / 2D, sy = widget.getY() + widget.height / 2D;
        double ex = button.getX() + button.width / 2D, ey = button.getY() + button.height / 2D;
        double len = Math.sqrt((ex - sx) * (ex - sx) + (ey - sy) * (ey - sy));
        if (len < 0.01) {
            return;
        }
        float nx = (float) (-(ey - sy) / len * s), ny = (float) ((ex - sx) / len * s);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
        buffer.m_252986_(pose, (float) sx - nx, (float) sy - ny, 0F).m_6122_(r, g, b, a).m_7421_(mu, 0F).m_5752_();
        buffer.m_252986_(pose, (float) sx + nx, (float) sy + ny, 0F).m_6122_(r, g, b, a).m_7421_(mu, 1F).m_5752_();
        buffer.m_252986_(pose, (float) ex + nx, (float) ey + ny, 0F).m_6122_(r, g, b, a1).m_7421_(mu, 1F).m_5752_();
        buffer.m_252986_(pose, (float) ex - nx, (float) ey - ny, 0F).m_6122_(r, g, b, a1).m_7421_(mu, 0F).m_5752_();
        tesselator.m_85914_();
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (super.mousePressed(button)) {
            return true;
        }
        if (!isMouseOver()) {
            return false;
        }
        Chapter chapter = questScreen.selectedChapter;
        if (questScreen.movingObjects && button.isLeft() && chapter != null) {
            Pair<Double, Double> xy = questScreen.getSnappedXY();
            List<Movable> moving = new ArrayList<>(questScreen.selectedObjects);
            if (!moving.isEmpty()) {
                // The first object lands on the cursor; the others keep their offsets to it.
                double dx = xy.getFirst() - moving.get(0).getX(), dy = xy.getSecond() - moving.get(0).getY();
                for (Movable movable : moving) {
                    if (movable instanceof ChapterImage image) {
                        // Images have no id of their own: they move with their chapter's data.
                        Chapter from = image.getChapter();
                        image.onMoved(image.getX() + dx, image.getY() + dy, chapter.id);
                        new EditObjectMessage(from).sendToServer();
                        if (image.getChapter() != from) {
                            new EditObjectMessage(image.getChapter()).sendToServer();
                        }
                    } else {
                        new MoveMovableMessage(movable, chapter.id, movable.getX() + dx, movable.getY() + dy).sendToServer();
                    }
                }
            }
            questScreen.movingObjects = false;
            questScreen.selectedObjects.clear();
            questScreen.refreshData();
            return true;
        }
        if (button.isRight() && chapter != null && questScreen.file.canEdit()) {
            List<ContextMenuItem> items = new ArrayList<>();
            Pair<Double, Double> at = questScreen.getSnappedXY();
            // The map's context menu here holds only Add Quest; FTB Quests' own map menu offers
            // further entries as well.
            items.add(new ContextMenuItem(Component.m_237113_("Add Quest"), Icons.ADD, b -> {
                Quest quest = new Quest(0L, chapter);
                quest.setPosition(at.getFirst(), at.getSecond());
                new CreateObjectMessage(quest, new CompoundTag()).sendToServer();
            }));
            questScreen.openContextMenu(items);
            return true;
        }
        if (button.isLeft() || button.isMiddle()) {
            questScreen.selectedObjects.clear();
            questScreen.grab(button);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double scroll) {
        if (isMouseOver()) {
            questScreen.addZoom(scroll);
            return true;
        }
        return false;
    }
}
