// Stand-in for Minecraft's Font: fixed-width plain metrics (6 px a character, 7 when bold, line height 9; legacy '§x' codes take no room, '§l' makes bold), no glyphs drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    private final StringSplitter splitter = new StringSplitter(this);

    /**
     * One character laid out: its style, the index of the styled run it came from, the legacy
     * codes active at it (e.g. "§c§l"), whether it is itself part of a code, and its width.
     */
    record Glyph(int cp, Style style, int run, String active, boolean code, int width) {
    }

    /** Lays out text into glyphs; legacy codes apply within their run (a colour or §r resets, as in Minecraft). */
    static List<Glyph> glyphs(FormattedText text, Style base) {
        List<Glyph> out = new ArrayList<>();
        int[] run = {0};
        text.m_7451_((style, s) -> {
            String active = "";
            boolean bold = style != null && style.m_131154_();
            for (int i = 0; i < s.length(); ) {
                int cp = s.codePointAt(i);
                if (cp == '\u00a7' && i + 1 < s.length()) {
                    char code = Character.toLowerCase(s.charAt(i + 1));
                    out.add(new Glyph(cp, style, run[0], active, true, 0));
                    out.add(new Glyph(s.charAt(i + 1), style, run[0], active, true, 0));
                    boolean reset = code == 'r' || Character.digit(code, 16) >= 0;
                    active = reset ? (code == 'r' ? "" : "\u00a7" + code) : active + "\u00a7" + code;
                    i += 2;
                    continue;
                }
                boolean b = bold || active.contains("\u00a7l");
                out.add(new Glyph(cp, style, run[0], active, false, cp == '\n' ? 0 : b ? CHAR_WIDTH + 1 : CHAR_WIDTH));
                i += Character.charCount(cp);
            }
            run[0]++;
            return Optional.empty();
        }, base);
        return out;
    }

    /** Text as shown: legacy formatting codes removed. */
    public static String stripCodes(String s) {
        return s.indexOf('\u00a7') < 0 ? s : s.replaceAll("\u00a7.?", "");
    }

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : m_92852_(FormattedText.of(text));
    }

    /** width(FormattedText) */
    public int m_92852_(FormattedText text) {
        if (text == null) return 0;
        int w = 0;
        for (Glyph g : glyphs(text, Style.f_131099_)) w += g.width();
        return w;
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        return text == null ? 0 : m_92852_(text.text());
    }

    /** getSplitter */
    public StringSplitter m_92865_() {
        return splitter;
    }
}
