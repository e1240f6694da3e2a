package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.util.QuestAccess;
import com.wellevo.misanthropyquestadditionsomg.util.QuestButtonAccess;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.icon.ImageIcon;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPositionableButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.net.CopyChapterImageMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Per-dependency styling of quest dependency lines (visible, hidden, or hidden
 * until hovered), plus "guide points": chapter images carrying the
 * {@code GUIDE_POINT_MARKER} texture that attach to the nearest dependency line
 * passing them.
 */
public final class DependencyLines {

    /** The texture that identifies a chapter image as a guide point. */
    public static final ResourceLocation GUIDE_POINT_MARKER =
            new ResourceLocation("misanthropyquestadditionsomg", "textures/gui/guide_point.png");

    /** Width and height of a new guide point image, in tiles. */
    private static final double GUIDE_POINT_SIZE = 0.5;

    /** Number of segments used to approximate a disc. */
    private static final int DISC_SEGMENTS = 32;
    /**
     * One extra entry, so that index DISC_SEGMENTS (angle 2π) repeats angle 0 and closes the
     * strip.
     */
    private static final float[] COS = new float[DISC_SEGMENTS + 1];
    private static final float[] SIN = new float[DISC_SEGMENTS + 1];

    static {
        for (int i = 0; i <= DISC_SEGMENTS; i++) {
            // With 32 segments, each step is 2π/32; for example, i = 8 gives π/2, so COS is about
            // 0 and SIN is 1.
            double a = i * (2.0 * Math.PI / DISC_SEGMENTS);
            COS[i] = (float) Math.cos(a);
            SIN[i] = (float) Math.sin(a);
        }
    }

    private DependencyLines() {
    }

    /**
     * A guide point attached to a dependency line; {@code along} is its position
     * along the line, from the dependent (0) to the prerequisite (1).
     */
    public record Routed(ChapterImage image, Quest dependent, Quest prerequisite, double along) {
    }

    /** True for any chapter image that is one of this mod's guide points. */
    public static boolean isGuidePoint(ChapterImage image) {
        // Only an ImageIcon with exactly this texture counts; other icon types never match.
        return image.getImage() instanceof ImageIcon icon && GUIDE_POINT_MARKER.equals(icon.texture);
    }

    // ---- The per-line style submenu, mounted into the quest's context menu ----

    /**
     * Appends a submenu with one entry per quest dependency, labelled with the
     * dependency's title and iconed with its current line state, each offering
     * the line states. Nothing is added when the quest has no quest dependencies.
     */
    public static void addQuestMenuItems(List<ContextMenuItem> items, Quest quest) {
        List<ContextMenuItem> perLine = new ArrayList<>();
        quest.streamDependencies().toList().forEach(dependency -> {
            // Non-quest dependencies have no line here and get no entry.
            if (dependency instanceof Quest target) {
                perLine.add(ContextMenuItem.subMenu(
                        target.getTitle(), stateIcon(flags(quest, target.id)), states(quest, target)));
            }
        });
        if (!perLine.isEmpty()) {
            items.add(ContextMenuItem.subMenu(
                    Component.m_237115_("misanthropyquestadditionsomg.lines.menu"), Icons.SETTINGS, perLine));
        }
    }

    // Line flags: bit 1 hides the line, bit 2 reveals a hidden line on hover.
    private static List<ContextMenuItem> states(Quest quest, Quest target) {
        // Values: 0 visible, 1 hidden, 3 hidden but revealed on hover (1 | 2). A value of 2 alone
        // is never offered here.
        return List.of(
                state(quest, target, "visible", 0),
                state(quest, target, "hidden", 1),
                state(quest, target, "hidden_until_hovered", 3));
    }

    private static ContextMenuItem state(Quest quest, Quest target, String key, int flags) {
        ContextMenuItem item = new ContextMenuItem(
                Component.m_237115_("misanthropyquestadditionsomg.lines." + key),
                stateIcon(flags),
                button -> apply(quest, target, flags));
        // The entry for the current state is disabled, so choosing it again sends nothing.
        return item.setEnabled(flags(quest, target.id) != flags);
    }

    private static void apply(Quest quest, Quest target, int flags) {
        ((QuestAccess) quest).wellevo$setLineFlags(target.id, flags);
        new EditObjectMessage(quest).sendToServer();
    }

    private static int flags(Quest quest, long dependencyId) {
        return ((QuestAccess) quest).wellevo$lineFlags(dependencyId);
    }

    private static Icon stateIcon(int flags) {
        // Any value with bit 1 clear counts as shown, including 2.
        if ((flags & QuestAccess.LINE_HIDDEN) == 0) {
            return Icons.ACCEPT; // the "shown" state is a check mark
        }
        return (flags & QuestAccess.LINE_REVEAL_ON_HOVER) != 0 ? Icons.ACCEPT_GRAY : Icons.CLOSE;
    }

    // ---- Marker attachment: which guide point bends which dependency ----

    /**
     * Attaches each guide point of the chapter to the nearest non-hidden
     * dependency line whose segment it projects onto, and fills {@code out} with
     * the attachments, ordered by {@link Routed#along}. Points that project onto
     * no line are left out.
     */
    public static void assign(List<Routed> out, Chapter chapter, List<Widget> buttons) {
        out.clear();

        // Allocated lazily, so chapters without guide points allocate nothing.
        List<ChapterImage> points = null;
        for (ChapterImage image : chapter.getImages()) {
            if (isGuidePoint(image)) {
                if (points == null) {
                    points = new ArrayList<>(4);
                }
                points.add(image);
            }
        }
        if (points == null) {
            return; // The common case: not a single marker in this chapter.
        }

        // Per point, the nearest line found so far.
        int count = points.size();
        double[] bestDistance = new double[count];
        double[] bestAlong = new double[count];
        Quest[] bestDependent = new Quest[count];
        Quest[] bestPrerequisite = new Quest[count];
        // MAX_VALUE means no line found yet; the final loop relies on it to drop unattached
        // points.
        Arrays.fill(bestDistance, Double.MAX_VALUE);

        for (Widget widget : buttons) {
            // Only quest buttons draw dependency lines; other widgets are skipped.
            if (!(widget instanceof QuestButton dependentButton)) {
                continue;
            }
            Quest dependent = ((QuestButtonAccess) dependentButton).wellevo$quest();
            QuestPositionableButton.Position from = dependentButton.getPosition();
            for (QuestButton prerequisiteButton : dependentButton.getDependencies()) {
                Quest prerequisite = ((QuestButtonAccess) prerequisiteButton).wellevo$quest();
                // Hidden lines have nothing to bend.
                if ((flags(dependent, prerequisite.id) & QuestAccess.LINE_HIDDEN) != 0) {
                    continue;
                }
                QuestPositionableButton.Position to = prerequisiteButton.getPosition();
                double dx = to.x() - from.x();
                double dy = to.y() - from.y();
                double lengthSq = dx * dx + dy * dy;
                // Two quests at the same position give no direction, and the division below would
                // be by zero.
                if (lengthSq < 1.0e-6) {
                    continue;
                }
                for (int i = 0; i < count; i++) {
                    ChapterImage point = points.get(i);
                    // Projection onto the line: along = dot(point − from, d) / |d|². For example,
                    // from (0,0) to (4,0) with the point at (1,2) gives along = 4/16 = 0.25; the
                    // foot is (1,0) and the squared distance is 4.
                    double along = ((point.getX() - from.x()) * dx + (point.getY() - from.y()) * dy) / lengthSq;
                    // Points beyond either end of the segment cannot attach to it.
                    if (along < 0.0 || along > 1.0) {
                        continue;
                    }
                    double offX = from.x() + dx * along - point.getX();
                    double offY = from.y() + dy * along - point.getY();
                    // Squared distance preserves the order of plain distances, so no square root
                    // is needed.
                    double distance = offX * offX + offY * offY;
                    // Strictly less than, so on a tie the first line found keeps the point.
                    if (distance < bestDistance[i]) {
                        bestDistance[i] = distance;
                        bestAlong[i] = along;
                        bestDependent[i] = dependent;
                        bestPrerequisite[i] = prerequisite;
                    }
                }
            }
        }

        for (int i = 0; i < count; i++) {
            if (bestDistance[i] < Double.MAX_VALUE) {
                out.add(new Routed(points.get(i), bestDependent[i], bestPrerequisite[i], bestAlong[i]));
            }
        }
        // Sorted by along across all lines, so attachments from different lines interleave.
        out.sort(Comparator.comparingDouble(Routed::along));
    }

    // ---- Canvas menu item: placing a guide point where the cursor is ----

    /** Appends the entry that creates a guide point at the given canvas position. */
    public static void addCanvasMenuItems(List<ContextMenuItem> items, Chapter chapter,
                                          double canvasX, double canvasY) {
        items.add(new ContextMenuItem(
                Component.m_237115_("misanthropyquestadditionsomg.lines.add_guide_point"),
                Icons.MARKER,
                button -> createGuidePoint(chapter, canvasX, canvasY)));
    }

    /** The guide point's own menu: a title, move, and delete. */
    public static List<ContextMenuItem> guidePointMenuItems(QuestScreen screen, ChapterImage image) {
        Chapter chapter = image.getChapter();
        List<ContextMenuItem> items = new ArrayList<>(3);
        items.add(ContextMenuItem.title(
                Component.m_237115_("misanthropyquestadditionsomg.lines.guide_point")));
        items.add(new ContextMenuItem(
                Component.m_237115_("gui.move"),
                ThemeProperties.MOVE_UP_ICON.get(chapter),
                button -> screen.initiateMoving(image)));
        items.add(new ContextMenuItem(
                Component.m_237115_("selectServer.delete"),
                ThemeProperties.DELETE_ICON.get(),
                button -> {
                    chapter.removeImage(image);
                    new EditObjectMessage(chapter).sendToServer();
                }));
        return items;
    }

    /**
     * The guide point's tooltip: which line it bends, or that it is unattached,
     * followed by a usage hint.
     */
    public static void addTooltip(TooltipList list, Routed routed) {
        list.add(Component.m_237115_("misanthropyquestadditionsomg.lines.guide_point"));
        if (routed == null) {
            list.add(Component.m_237115_("misanthropyquestadditionsomg.lines.guide_point.unattached")
                    .m_130940_(ChatFormatting.RED));
        } else {
            list.add(Component.m_237110_("misanthropyquestadditionsomg.lines.guide_point.bends",
                    routed.prerequisite().getTitle(), routed.dependent().getTitle())
                    .m_130940_(ChatFormatting.GRAY));
        }
        list.add(Component.m_237115_("misanthropyquestadditionsomg.lines.guide_point.hint")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Creates a guide point at the given position. When no dependency line runs
     * alongside it an error is shown, but the point is still created.
     */
    private static void createGuidePoint(Chapter chapter, double canvasX, double canvasY) {
        // This check ignores line flags, so a point next to only hidden lines passes here yet
        // stays unattached in assign.
        if (!anyLineAlongside(chapter, canvasX, canvasY)) {
            QuestScreen.displayError(
                    Component.m_237115_("misanthropyquestadditionsomg.lines.no_line_here"));
        }

        // A small image with the marker texture; the server places a copy of it at the position.
        ChapterImage template = new ChapterImage(chapter);
        template.setImage(new ImageIcon(GUIDE_POINT_MARKER));
        // Width and height are changed on the serialized form and then read back into the
        // template.
        CompoundTag tag = template.writeData(new CompoundTag());
        tag.m_128347_("width", GUIDE_POINT_SIZE);
        tag.m_128347_("height", GUIDE_POINT_SIZE);
        tag.m_128379_("dev", true);
        template.readData(tag);

        // The template itself is never added to the chapter; the point appears only through the
        // server's copy.
        new CopyChapterImageMessage(template, chapter, canvasX, canvasY).sendToServer();
    }

    /** Whether the point projects onto any dependency segment between two quests of this chapter. */
    private static boolean anyLineAlongside(Chapter chapter, double canvasX, double canvasY) {
        for (Quest dependent : chapter.getQuests()) {
            for (QuestObject dependency : dependent.streamDependencies().toList()) {
                // Dependencies in other chapters are skipped, because their positions belong to
                // another canvas.
                if (!(dependency instanceof Quest target) || target.getChapter() != chapter) {
                    continue;
                }
                double dx = target.getX() - dependent.getX();
                double dy = target.getY() - dependent.getY();
                double lengthSq = dx * dx + dy * dy;
                if (lengthSq < 1.0e-6) {
                    continue;
                }
                // Same projection as in assign, but using quest positions instead of button
                // positions.
                double along = ((canvasX - dependent.getX()) * dx + (canvasY - dependent.getY()) * dy) / lengthSq;
                if (along >= 0.0 && along <= 1.0) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- Rendering ----

    /**
     * Draws a line node centered at [cx]/[cy]: a dark outline disc with the
     * colored disc on top.
     */
    public static void drawLineNode(Matrix4f pose,
                                    float cx, float cy, float radius,
                                    int red, int green, int blue, int alpha) {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Dark outline behind the node.
        float outline = Math.max(1.0f, radius * 0.3f);
        // Outline width is at least 1, otherwise 30% of the radius: a radius of 10 gives a
        // 13-radius backing disc. Alpha is scaled by 180/255 with integer division, so 255 becomes
        // 180 and 100 becomes 70.
        disc(pose, cx, cy, radius + outline, 0f, 0, 0, 0, Math.min(255, alpha * 180 / 255));
        disc(pose, cx, cy, radius, 0f, red, green, blue, alpha);
        RenderSystem.setShader(GameRenderer::m_172814_);
    }

    /**
     * A guide point's editor handle. Unattached points get a red ring with a dot
     * in the center; hovering adds a white ring, being selected a pulsing one.
     */
    public static void drawHandle(GuiGraphics graphics,
                                  int x, int y, int width, int height,
                                  boolean attached, boolean hovered, boolean selected) {
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        // For example, a 16×16 handle gives outer 6.72 and outline max(1, 1.21) = 1.21.
        float outer = Math.min(width, height) * 0.42f;
        float outline = Math.max(1.0f, outer * 0.18f);

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Unattached: red ring plus center dot.
        if (!attached) {
            // A ring from outer − outline to outer; fully opaque while hovered, 200 otherwise.
            disc(pose, cx, cy, outer, outer - outline, 255, 85, 85, hovered ? 255 : 200);
            disc(pose, cx, cy, Math.max(1.5f, outer * 0.3f), 0f, 255, 85, 85, 230);
        }
        if (selected) {
            // Being moved: a pulsing ring instead of the static hover state.
            int pulse = (int) (150.0 + Math.sin(System.currentTimeMillis() * 0.003) * 60.0);
            // The selection ring lies just outside the outer radius, and it takes the place of the
            // hover ring.
            disc(pose, cx, cy, outer + outline, outer, 255, 255, 255, pulse);
        } else if (hovered) {
            disc(pose, cx, cy, outer + outline, outer, 255, 255, 255, 170);
        }
    }

    /**
     * The placement preview: a white dot with a dark outline, centered in a
     * unit-sized pose.
     */
    public static void drawGhost(GuiGraphics graphics) {
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Coordinates are in 0..1 because the pose is unit-sized; the darker 0.34 disc shows as a
        // rim around the 0.26 dot.
        disc(pose, 0.5f, 0.5f, 0.34f, 0f, 0, 0, 0, 120);
        disc(pose, 0.5f, 0.5f, 0.26f, 0f, 255, 255, 255, 160);
    }

    /**
     * Draws a ring between the inner and outer radius as a triangle strip; an
     * inner radius of 0 gives a filled disc.
     */
    private static void disc(Matrix4f pose,
                             float cx, float cy, float outer, float inner,
                             int red, int green, int blue, int alpha) {
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        // 33 outer/inner pairs make 66 vertices. Each new pair forms two triangles with the
        // previous one, filling the band, and the last pair equals the first.
        for (int i = 0; i <= DISC_SEGMENTS; i++) {
            buffer.m_252986_(pose, cx + COS[i] * outer, cy + SIN[i] * outer, 0f)
                    .m_6122_(red, green, blue, alpha).m_5752_();
            buffer.m_252986_(pose, cx + COS[i] * inner, cy + SIN[i] * inner, 0f)
                    .m_6122_(red, green, blue, alpha).m_5752_();
        }
        tesselator.m_85914_();
    }
}
