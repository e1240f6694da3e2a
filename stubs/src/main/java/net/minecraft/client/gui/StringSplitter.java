// Stand-in for Minecraft's StringSplitter: word wrapping and hit-testing of styled text by the Font's fixed-width metrics.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final Font font;

    StringSplitter(Font font) {
        this.font = font;
    }

    /**
     * splitLines(text, maxWidth, style): breaks at '\n' and, past maxWidth, after the last space
     * (else mid-word); styles kept, and legacy codes active at a break are repeated on the next line.
     */
    public List<FormattedText> m_92414_(FormattedText text, int maxWidth, Style base) {
        List<FormattedText> lines = new ArrayList<>();
        List<Font.Glyph> all = Font.glyphs(text, base);
        int start = 0;
        while (true) {
            int width = 0, lastSpace = -1, end = start;
            boolean newline = false;
            for (; end < all.size(); end++) {
                Font.Glyph g = all.get(end);
                if (g.cp() == '\n' && !g.code()) {
                    newline = true;
                    break;
                }
                if (width + g.width() > maxWidth && end > start && g.width() > 0) break;
                if (g.cp() == ' ' && !g.code()) lastSpace = end;
                width += g.width();
            }
            if (newline || end >= all.size()) {
                lines.add(build(all, start, end));
                if (!newline) return lines;
                start = end + 1;
            } else if (lastSpace > start) {
                lines.add(build(all, start, lastSpace));
                start = lastSpace + 1;
            } else {
                lines.add(build(all, start, end));
                start = end;
            }
        }
    }

    /** componentStyleAtWidth(text, x): style of the character under x, or null past the end. */
    public Style m_92386_(FormattedText text, int x) {
        int pos = 0;
        for (Font.Glyph g : Font.glyphs(text, Style.f_131099_)) {
            pos += g.width();
            if (x < pos) return g.style();
        }
        return null;
    }

    /** One line built from the glyphs' runs. */
    private static FormattedText build(List<Font.Glyph> all, int from, int to) {
        List<FormattedText> parts = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            Font.Glyph g = all.get(i);
            boolean newRun = i == from || all.get(i - 1).run() != g.run();
            if (newRun) {
                if (i > from) parts.add(FormattedText.of(sb.toString(), all.get(i - 1).style()));
                sb.setLength(0);
                sb.append(g.active());
            }
            sb.appendCodePoint(g.cp());
        }
        if (to > from) parts.add(FormattedText.of(sb.toString(), all.get(to - 1).style()));
        return parts.size() == 1 ? parts.get(0) : FormattedText.composite(parts);
    }
}
