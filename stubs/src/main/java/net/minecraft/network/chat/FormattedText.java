// Stand-in for Minecraft's FormattedText: text made of styled runs that can be visited.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface FormattedText {
    FormattedText EMPTY = new FormattedText() {
        @Override public <T> Optional<T> m_7451_(StyledContentConsumer<T> c, Style s) { return Optional.empty(); }
    };

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }

    /** visit: runs with their effective style (over the given parent style); stops at the first non-empty result. */
    <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style);

    /** The plain text of every run. */
    default String getString() {
        StringBuilder b = new StringBuilder();
        m_7451_((s, t) -> { b.append(t); return Optional.empty(); }, Style.f_131099_);
        return b.toString();
    }

    static FormattedText of(String text) { return of(text, Style.f_131099_); }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override public <T> Optional<T> m_7451_(StyledContentConsumer<T> c, Style parent) { return c.accept(style.applyTo(parent), text); }
            @Override public String toString() { return text; }
        };
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override public <T> Optional<T> m_7451_(StyledContentConsumer<T> c, Style s) {
                for (FormattedText p : parts) { Optional<T> r = p.m_7451_(c, s); if (r.isPresent()) return r; }
                return Optional.empty();
            }
        };
    }
}
