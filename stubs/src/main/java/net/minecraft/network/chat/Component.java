// Stand-in for Minecraft's Component: styled text (own contents plus siblings); getString() gives the plain,
// translated text.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();
    /** getContents */
    ComponentContents m_214077_();
    List<Component> getSiblings();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); }
    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(new TranslatableContents(key)); }
    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(ComponentContents.f_237124_); }

    /** copy: same contents, style and (copied list of) siblings */
    default MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(m_214077_());
        c.setStyle(getStyle());
        c.getSiblings().addAll(getSiblings());
        return c;
    }

    default MutableComponent plainCopy() { return new MutableComponent(m_214077_()).setStyle(getStyle()); }

    @Override
    default <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style parent) {
        Style s = getStyle().applyTo(parent);
        Optional<T> r = m_214077_().visit(consumer, s);
        if (r.isPresent()) return r;
        for (Component c : getSiblings()) { r = c.m_7451_(consumer, s); if (r.isPresent()) return r; }
        return Optional.empty();
    }

    /** Runs as a single-line character sequence (for drawing). */
    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.of(this); }
}
