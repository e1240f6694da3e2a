// Stand-in for Minecraft's GuiGraphics: draws nothing, records each drawn text, fill, blit and vertex batch (in screen coordinates) into a frame record that `dump` prints.
package net.minecraft.client.gui;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

public class GuiGraphics {
    /** One drawn thing: kind (text, fill, blit, vertices, entity), screen box, ARGB colour, text or texture name. */
    public record Drawn(String kind, int x, int y, int x2, int y2, int colour, String text) {
        @Override
        public String toString() {
            String box = kind.equals("text") ? "(" + x + "," + y + ")" : "(" + x + "," + y + ")-(" + x2 + "," + y2 + ")";
            return String.format("%-8s %-22s #%08X %s", kind, box, colour, text == null ? "" : text);
        }
    }

    private static GuiGraphics last;

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    /** Vertex batches sent but wholly outside the scissor box (a GPU would still get them). */
    private int clippedBatches;
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(this);

    /** Starts a new frame record; it becomes the frame that `dump` prints and that vertex batches go to. */
    public GuiGraphics() {
        last = this;
    }

    /** The most recently started frame, or null before the first frame. */
    public static GuiGraphics current() {
        return last;
    }

    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** Prints every recorded draw of the last frame, one a line. */
    public static void dump(PrintStream out) {
        if (last == null) {
            out.println("(no frame drawn)");
            return;
        }
        for (Drawn d : last.drawn) out.println(d);
        if (last.pose.depth() != 0) out.println("(warning: pose stack left " + last.pose.depth() + " deep at the end of the frame)");
        if (last.clippedBatches > 0) out.println("(" + last.clippedBatches + " vertex batch(es) drawn outside the clip box)");
        if (!last.scissors.isEmpty()) out.println("(warning: " + last.scissors.size() + " scissor box(es) left enabled at the end of the frame)");
    }

    /** Texts drawn in the last frame, in drawing order. */
    public static List<String> lastTexts() {
        List<String> texts = new ArrayList<>();
        if (last != null) for (Drawn d : last.drawn) if (d.kind.equals("text")) texts.add(d.text);
        return texts;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** bufferSource */
    public MultiBufferSource.BufferSource m_280091_() {
        return bufferSource;
    }

    /** fill(x1, y1, x2, y2, colour); an empty box draws nothing */
    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
        if (x1 == x2 || y1 == y2) return;
        recordBox("fill", x1, y1, x2, y2, colour, null);
    }

    /** drawString(font, component, x, y, colour, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        if (text != null && colourRuns(font, text, x, y, colour)) return x + font.m_92852_(text);
        return text(font, text == null ? "" : text.getString(), x, y, styled(text, colour), font.m_92852_(text));
    }

    /** A component's own colour (its style's, else the first coloured part's) replaces the given RGB, as drawing does. */
    private static int styled(Component text, int colour) {
        net.minecraft.network.chat.TextColor c = text == null ? null : firstColour(text);
        return c == null ? colour : (colour & 0xFF000000) | c.getValue();
    }

    private static net.minecraft.network.chat.TextColor firstColour(Component text) {
        if (text.getStyle().m_131135_() != null) return text.getStyle().m_131135_();
        for (Component part : text.getSiblings()) {
            net.minecraft.network.chat.TextColor c = firstColour(part);
            if (c != null) return c;
        }
        return null;
    }

    /** drawString(font, string, x, y, colour, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        if (text == null) return x;
        return text(font, text, x, y, colour, font.m_92895_(text));
    }

    /** Draws a formatted char sequence (the visual-order text of a component). */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        if (colourRuns(font, text.text(), x, y, colour)) return x + font.m_92724_(text);
        return text(font, text.getString(), x, y, colour, font.m_92724_(text));
    }

    /** Draws a texture (by name) stretched over a box. */
    public void blit(ResourceLocation texture, int x, int y, int w, int h) {
        // A texture registered at run time (TextureManager) is named with what it holds.
        Object registered = texture == null ? null : net.minecraft.client.Minecraft.m_91087_().m_91097_().getTexture(texture);
        recordBox("blit", x, y, x + w, y + h, 0xFFFFFFFF, texture + (registered == null ? "" : " (" + registered + ")"));
    }

    /** Clips later records to a screen box (nested clips intersect). */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector3f a = pose.transform(x1, y1), b = pose.transform(x2, y2);
        int[] box = {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)), Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
        int[] outer = scissors.peekLast();
        if (outer != null) box = new int[]{Math.max(box[0], outer[0]), Math.max(box[1], outer[1]), Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        scissors.addLast(box);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    /**
     * Text whose runs show in other colours (style colours, legacy '§x' codes) is recorded as one
     * text record per same-coloured stretch, as it would be seen; false (nothing recorded) when it is all in the given colour.
     */
    private boolean colourRuns(Font font, net.minecraft.network.chat.FormattedText text, int x, int y, int colour) {
        List<int[]> spans = new ArrayList<>(); // {colour, first glyph, end glyph}
        List<Font.Glyph> glyphs = Font.glyphs(text, net.minecraft.network.chat.Style.f_131099_);
        for (int i = 0; i < glyphs.size(); i++) {
            Font.Glyph g = glyphs.get(i);
            if (g.code()) continue;
            int c = colour;
            if (g.style() != null && g.style().m_131135_() != null) c = (colour & 0xFF000000) | g.style().m_131135_().getValue();
            int at = g.active().lastIndexOf('\u00a7');
            while (at >= 0) {
                net.minecraft.ChatFormatting f = net.minecraft.ChatFormatting.getByCode(g.active().charAt(at + 1));
                if (f != null && f.isColor()) { c = (colour & 0xFF000000) | f.getColor(); break; }
                at = at == 0 ? -1 : g.active().lastIndexOf('\u00a7', at - 1);
            }
            int[] last = spans.isEmpty() ? null : spans.get(spans.size() - 1);
            if (last != null && last[0] == c) last[2] = i + 1;
            else spans.add(new int[]{c, i, i + 1});
        }
        if (spans.stream().allMatch(sp -> sp[0] == colour)) return false;
        int cx = x;
        for (int[] sp : spans) {
            StringBuilder b = new StringBuilder();
            int w = 0;
            for (int i = sp[1]; i < sp[2]; i++) {
                Font.Glyph g = glyphs.get(i);
                if (g.code()) continue;
                b.appendCodePoint(g.cp());
                w += g.width();
            }
            if (!b.toString().isBlank()) text(font, b.toString(), cx, y, sp[0], w);
            cx += w;
        }
        return true;
    }

    private int text(Font font, String s, int x, int y, int colour, int width) {
        if ((colour & 0xFC000000) == 0) colour |= 0xFF000000; // as in Minecraft: text with (almost) no alpha draws opaque
        Vector3f a = pose.transform(x, y), b = pose.transform(x + width, y + font.f_92710_);
        add(new Drawn("text", Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), colour, Font.stripCodes(s)));
        return x + width;
    }

    /** Records a box given in pose coordinates (transformed to the screen). */
    public void recordBox(String kind, float x1, float y1, float x2, float y2, int colour, String text) {
        Vector3f a = pose.transform(x1, y1), b = pose.transform(x2, y2);
        recordScreen(kind, Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), colour, text);
    }

    /** Records a box already in screen coordinates. */
    public void recordScreen(String kind, float x1, float y1, float x2, float y2, int colour, String text) {
        add(new Drawn(kind, Math.round(x1), Math.round(y1), Math.round(x2), Math.round(y2), colour, text));
    }

    /** Adds a record unless it lies outside the scissor box; its colour is tinted by the shader colour, as drawing would be. */
    private void add(Drawn d) {
        int[] clip = scissors.peekLast();
        if (clip != null && (d.x2 < clip[0] || d.x >= clip[2] || d.y2 < clip[1] || d.y >= clip[3])) {
            if (d.kind.equals("vertices")) clippedBatches++;
            return;
        }
        float[] m = RenderSystem.getShaderColor();
        int c = d.colour;
        int tinted = channel(c >>> 24, m[3]) << 24 | channel(c >> 16, m[0]) << 16 | channel(c >> 8, m[1]) << 8 | channel(c, m[2]);
        drawn.add(tinted == c ? d : new Drawn(d.kind, d.x, d.y, d.x2, d.y2, tinted, d.text));
    }

    private static int channel(int value, float factor) {
        return Math.max(0, Math.min(255, Math.round((value & 255) * factor)));
    }
}
