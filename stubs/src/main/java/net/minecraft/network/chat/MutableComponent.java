// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public Style getStyle() { return style; }
    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style s) { this.style = s; return this; }
    /** append */
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    /** append(String) */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }
    /** withStyle(Style): the given style's values over this one's */
    public MutableComponent m_130948_(Style s) { this.style = s.applyTo(style); return this; }
    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting f) { this.style = style.m_131157_(f); return this; }

    @Override public String toString() { return "Component{" + contents + ", " + style + ", siblings=" + siblings + "}"; }
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.contents.equals(contents) && c.style.equals(style) && c.siblings.equals(siblings);
    }
    /**
     * Leaves style out, unlike Minecraft's hash of contents, style and siblings, so components
     * that differ only in style collide.
     */
    @Override public int hashCode() { return contents.hashCode() * 31 + siblings.hashCode(); }
}
