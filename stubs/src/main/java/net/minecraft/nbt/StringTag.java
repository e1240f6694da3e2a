// Stand-in for Minecraft's StringTag: an immutable string NBT value.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;
    private StringTag(String value) { this.value = value; }
    public static StringTag valueOf(String value) { return new StringTag(value); }
    @Override public Tag m_6426_() { return this; }
    @Override public byte getId() { return TAG_STRING; }
    @Override public String getAsString() { return value; }
    /** SNBT form: double-quoted, backslash escapes. */
    public static String quote(String s) {
        // Always uses double quotes, while Minecraft switches to single quotes when a double quote
        // comes first in the text.
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            if (c == '\n') { b.append("\\n"); continue; }
            b.append(c);
        }
        return b.append('"').toString();
    }
    @Override public String toString() { return quote(value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
