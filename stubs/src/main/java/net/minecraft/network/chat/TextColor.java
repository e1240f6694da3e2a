// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;
    private TextColor(int value) { this.value = value & 0xFFFFFF; }
    /** fromRgb */
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb); }
    public static TextColor fromLegacyFormat(net.minecraft.ChatFormatting f) { return f.getColor() == null ? null : new TextColor(f.getColor()); }
    public int getValue() { return value; }
    /**
     * Always hex, where Minecraft prints a colour taken from a legacy format by its name, such as
     * red.
     */
    @Override public String toString() { return String.format("#%06X", value); }
    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
}
