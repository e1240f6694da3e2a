// Stand-in for Minecraft's FormattedCharSequence: a laid-out line of styled text, ready to draw.
package net.minecraft.util;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = of(FormattedText.EMPTY);

    /** The styled runs of this line. */
    FormattedText text();

    default String getString() { return text().getString(); }

    static FormattedCharSequence of(FormattedText text) { return () -> text; }

    static FormattedCharSequence forward(String s, Style style) { return of(FormattedText.of(s, style)); }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return of(FormattedText.composite(parts.stream().map(FormattedCharSequence::text).toList()));
    }

    /** Visits each (style, text) run. */
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> c) { return text().m_7451_(c, Style.f_131099_); }
}
