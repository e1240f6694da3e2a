// Stand-in for Minecraft's TranslatableContents: a lang key with arguments, resolved through every
// assets/*/lang/en_us.json found on the class path (merged, loaded once). Also the shared translator (I18n uses it).
package net.minecraft.network.chat.contents;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static final Pattern LANG = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Map<String, String> lang;

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object... args) { this.key = key; this.args = args == null ? new Object[0] : args; }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    /** The text for a key with its arguments filled in (%s, %1$s, %d; Components by their plain text); the key itself when missing. */
    public static String translate(String key, Object... args) {
        StringBuilder b = new StringBuilder();
        fill(key, args, Style.f_131099_, (s, t) -> { b.append(t); return Optional.empty(); });
        return b.toString();
    }

    public static boolean has(String key) { return lang().containsKey(key); }

    private static <T> Optional<T> fill(String key, Object[] args, Style style, FormattedText.StyledContentConsumer<T> c) {
        String template = lang().get(key);
        if (template == null) return c.accept(style, key);
        Matcher m = ARG.matcher(template);
        int last = 0, next = 0;
        while (m.find()) {
            if (m.start() > last) { Optional<T> r = c.accept(style, template.substring(last, m.start())); if (r.isPresent()) return r; }
            last = m.end();
            Optional<T> r;
            if (m.group(2).equals("%")) r = c.accept(style, "%");
            else {
                // Any letter is filled like %s here, so %d works, and an index past the arguments
                // gives empty text (for example %2$s with one argument). Minecraft accepts only %s
                // and %%, and for any other letter, an index out of range or a stray percent sign
                // it shows the unfilled template.
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object a = i >= 0 && i < args.length ? args[i] : "";
                r = a instanceof FormattedText ft ? ft.m_7451_(c, style) : c.accept(style, String.valueOf(a));
            }
            if (r.isPresent()) return r;
        }
        return last < template.length() ? c.accept(style, template.substring(last)) : Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> c, Style s) { return fill(key, args, s, c); }

    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
    @Override public boolean equals(Object o) { return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args); }
    @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }

    private static Map<String, String> lang() {
        Map<String, String> l = lang;
        if (l == null) synchronized (TranslatableContents.class) { if ((l = lang) == null) lang = l = load(); }
        return l;
    }

    /** Merges every assets/&lt;ns&gt;/lang/en_us.json of the class path (directories and jars) and of the class loader. */
    private static Map<String, String> load() {
        Set<String> roots = new LinkedHashSet<>(Arrays.asList(System.getProperty("java.class.path", "").split(File.pathSeparator)));
        try {
            ClassLoader cl = TranslatableContents.class.getClassLoader();
            for (Enumeration<URL> e = cl.getResources("assets"); e.hasMoreElements(); ) {
                String u = e.nextElement().toString();
                if (u.startsWith("file:")) roots.add(new File(new URL(u).toURI()).getParent());
                else if (u.startsWith("jar:file:")) roots.add(new File(new URL(u.substring(4, u.indexOf("!/"))).toURI()).getPath());
            }
        } catch (Exception ignored) { }
        Map<String, String> map = new HashMap<>();
        for (String root : roots) {
            if (root.isEmpty()) continue;
            File f = new File(root);
            try {
                if (f.isDirectory()) {
                    Path assets = f.toPath().resolve("assets");
                    if (!Files.isDirectory(assets)) continue;
                    List<Path> files = new ArrayList<>();
                    try (Stream<Path> s = Files.list(assets)) { s.forEach(ns -> files.add(ns.resolve("lang/en_us.json"))); }
                    for (Path p : files) if (Files.isRegularFile(p)) try (InputStream in = Files.newInputStream(p)) { read(in, map); }
                } else if (f.isFile() && f.getName().endsWith(".jar")) {
                    try (ZipFile z = new ZipFile(f)) {
                        for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
                            ZipEntry ze = e.nextElement();
                            if (LANG.matcher(ze.getName()).matches()) try (InputStream in = z.getInputStream(ze)) { read(in, map); }
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[lang] could not read " + root + ": " + e);
            }
        }
        return map;
    }

    private static void read(InputStream in, Map<String, String> map) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        o.entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString()); });
    }
}
