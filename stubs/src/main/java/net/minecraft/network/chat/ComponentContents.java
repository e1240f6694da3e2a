// Stand-in for Minecraft's ComponentContents: the own text of a component (literal, translatable, empty).
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    /** EMPTY */
    ComponentContents f_237124_ = new ComponentContents() {
        @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> c, Style s) { return Optional.empty(); }
        @Override public String toString() { return "empty"; }
    };

    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
