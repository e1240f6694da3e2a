// Stand-in for FTB Library's SNBT: reads and writes CompoundTags as SNBT text files ({k: v} compounds, [..] lists, typed numbers).
package dev.ftb.mods.ftblibrary.snbt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;
import java.util.regex.Pattern;
import com.mojang.logging.LogUtils;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class SNBT {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9_.+\\-]+");
    private static final Pattern INT = Pattern.compile("[-+]?(0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:[eE][-+]?[0-9]+)?");

    private SNBT() {
    }

    /** Reads a file; null when it does not exist or cannot be parsed (the error is printed). */
    @Nullable
    public static SNBTCompoundTag read(Path path) {
        if (!Files.isRegularFile(path)) return null;
        try {
            return readLines(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("SNBT: cannot read " + path + ": " + e.getMessage());
            return null;
        }
    }

    /** Parses SNBT text holding one compound; throws IllegalArgumentException on a syntax error. */
    public static SNBTCompoundTag readLines(String text) {
        Parser p = new Parser(text);
        p.skip();
        Tag tag = p.value();
        p.skip();
        if (p.pos < text.length()) throw p.error("unexpected text after the compound");
        if (!(tag instanceof SNBTCompoundTag c)) throw new IllegalArgumentException("not a compound");
        return c;
    }

    /** Writes the compound to the file (parent folders created); false when writing failed. */
    public static boolean write(Path path, CompoundTag tag) {
        try {
            Path parent = path.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            Files.writeString(path, writeLines(tag), StandardCharsets.UTF_8);
            // The log line names the thread that wrote the file.
            LOGGER.info("Wrote {}", Paths.get("").toAbsolutePath().relativize(path.toAbsolutePath()));
            return true;
        } catch (IOException e) {
            System.err.println("SNBT: cannot write " + path + ": " + e.getMessage());
            return false;
        }
    }

    /** The compound as SNBT text: one entry a line, tab-indented. */
    public static String writeLines(CompoundTag tag) {
        StringBuilder out = new StringBuilder();
        append(out, tag, 0);
        return out.append('\n').toString();
    }

    private static void indent(StringBuilder out, int depth) {
        out.append("\t".repeat(depth));
    }

    private static void append(StringBuilder out, Tag tag, int depth) {
        if (tag instanceof CompoundTag c) {
            if (c.m_128431_().isEmpty()) {
                out.append("{ }");
                return;
            }
            out.append("{\n");
            for (String key : c.m_128431_()) {
                indent(out, depth + 1);
                out.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(": ");
                append(out, c.m_128423_(key), depth + 1);
                out.append('\n');
            }
            indent(out, depth);
            out.append('}');
        } else if (tag instanceof ListTag l) {
            if (l.isEmpty()) {
                out.append("[ ]");
                return;
            }
            out.append("[\n");
            for (Tag t : l) {
                indent(out, depth + 1);
                append(out, t, depth + 1);
                out.append('\n');
            }
            indent(out, depth);
            out.append(']');
        } else if (tag instanceof ByteArrayTag a) {
            byte[] d = a.getAsByteArray();
            array(out, 'B', d.length, i -> d[i] + "b");
        } else if (tag instanceof IntArrayTag a) {
            int[] d = a.getAsIntArray();
            array(out, 'I', d.length, i -> String.valueOf(d[i]));
        } else if (tag instanceof LongArrayTag a) {
            long[] d = a.getAsLongArray();
            array(out, 'L', d.length, i -> d[i] + "L");
        } else if (tag instanceof StringTag s) {
            out.append(StringTag.quote(s.getAsString()));
        } else if (tag instanceof ByteTag b) {
            // A byte is always written as a number with a b suffix here, so an entry read from
            // true is written back as 1b, unlike FTB Library, whose SNBTCompoundTag remembers
            // which entries are booleans and writes them back as true or false.
            out.append(b.getAsByte()).append('b');
        } else if (tag instanceof ShortTag s) {
            out.append(s.getAsShort()).append('s');
        } else if (tag instanceof IntTag i) {
            out.append(i.getAsInt());
        } else if (tag instanceof LongTag l) {
            out.append(l.getAsLong()).append('L');
        } else if (tag instanceof FloatTag f) {
            out.append(f.getAsFloat()).append('f');
        } else if (tag instanceof DoubleTag d) {
            out.append(d.getAsDouble()).append('d');
        } else {
            out.append(tag);
        }
    }

    private static void array(StringBuilder out, char type, int n, IntFunction<String> item) {
        out.append('[').append(type).append(';');
        for (int i = 0; i < n; i++) out.append(i == 0 ? " " : ", ").append(item.apply(i));
        out.append(']');
    }

    /** Recursive-descent reader; entries may be separated by commas, newlines or both. */
    private static final class Parser {
        private final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        IllegalArgumentException error(String message) {
            int line = 1;
            for (int i = 0; i < Math.min(pos, s.length()); i++) if (s.charAt(i) == '\n') line++;
            return new IllegalArgumentException(message + " at line " + line);
        }

        /** Skips whitespace and comma separators. */
        void skip() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (Character.isWhitespace(c) || c == ',') pos++;
                else break;
            }
        }

        void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        char peek() {
            if (pos >= s.length()) throw error("unexpected end of text");
            return s.charAt(pos);
        }

        void expect(char c) {
            skipSpace();
            if (peek() != c) throw error("expected '" + c + "' but found '" + peek() + "'");
            pos++;
        }

        Tag value() {
            skipSpace();
            char c = peek();
            if (c == '{') return compound();
            if (c == '[') return list();
            if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
            return scalar(unquoted());
        }

        SNBTCompoundTag compound() {
            expect('{');
            SNBTCompoundTag tag = new SNBTCompoundTag();
            skip();
            while (peek() != '}') {
                char c = peek();
                String key = c == '"' || c == '\'' ? quoted() : unquoted();
                if (key.isEmpty()) throw error("expected a key");
                expect(':');
                tag.m_128365_(key, value());
                skip();
            }
            pos++;
            return tag;
        }

        Tag list() {
            expect('[');
            skipSpace();
            if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
                char type = s.charAt(pos);
                pos += 2;
                List<Tag> items = new ArrayList<>();
                skip();
                while (peek() != ']') {
                    items.add(value());
                    skip();
                }
                pos++;
                return array(type, items);
            }
            ListTag list = new ListTag();
            skip();
            while (peek() != ']') {
                list.add(value());
                skip();
            }
            pos++;
            return list;
        }

        Tag array(char type, List<Tag> items) {
            long[] d = new long[items.size()];
            for (int i = 0; i < d.length; i++) {
                if (!(items.get(i) instanceof NumericTag n)) throw error("array holds a non-number");
                d[i] = n.getAsLong();
            }
            if (type == 'L') return new LongArrayTag(d);
            if (type == 'I') return new IntArrayTag(Arrays.stream(d).mapToInt(v -> (int) v).toArray());
            byte[] b = new byte[d.length];
            for (int i = 0; i < d.length; i++) b[i] = (byte) d[i];
            return new ByteArrayTag(b);
        }

        String quoted() {
            char q = s.charAt(pos++);
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = peek();
                pos++;
                if (c == q) return b.toString();
                if (c == '\\') {
                    char e = peek();
                    pos++;
                    switch (e) {
                        case 'n' -> b.append('\n');
                        case 't' -> b.append('\t');
                        case 'r' -> b.append('\r');
                        case 'b' -> b.append('\b');
                        case 'f' -> b.append('\f');
                        case 'u' -> {
                            if (pos + 4 > s.length()) throw error("bad \\u escape");
                            b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                            pos += 4;
                        }
                        default -> b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        String unquoted() {
            int start = pos;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+') pos++;
                else break;
            }
            if (start == pos) throw error("unexpected '" + peek() + "'");
            return s.substring(start, pos);
        }

        Tag scalar(String t) {
            if (t.equals("true")) return ByteTag.valueOf((byte) 1);
            if (t.equals("false")) return ByteTag.valueOf((byte) 0);
            try {
                if (INT.matcher(t).matches()) return IntTag.valueOf(Integer.parseInt(t));
                char last = Character.toLowerCase(t.charAt(t.length() - 1));
                String body = t.substring(0, t.length() - 1);
                if (DECIMAL.matcher(body).matches()) {
                    switch (last) {
                        case 'b': if (INT.matcher(body).matches()) return ByteTag.valueOf(Byte.parseByte(body)); break;
                        case 's': if (INT.matcher(body).matches()) return ShortTag.valueOf(Short.parseShort(body)); break;
                        case 'l': if (INT.matcher(body).matches()) return LongTag.valueOf(Long.parseLong(body)); break;
                        case 'f': return FloatTag.valueOf(Float.parseFloat(body));
                        case 'd': return DoubleTag.valueOf(Double.parseDouble(body));
                        default: break;
                    }
                }
                if (DECIMAL.matcher(t).matches()) return DoubleTag.valueOf(Double.parseDouble(t));
            } catch (NumberFormatException ignored) {
                // out of range for its type: kept as text, as Minecraft does
            }
            return StringTag.valueOf(t);
        }
    }
}
