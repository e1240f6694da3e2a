// Host part (stands in for FML's mod discovery): finds @Mod classes by reading class files with ASM, without loading them.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModScanner {
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";

    /** A mod found on the classpath: its id and its main class. */
    public record FoundMod(String modId, String className) {}

    private ModScanner() {}

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ModScanner.class.getClassLoader();
    }

    /**
     * Scans every classpath root that holds a META-INF/mods.toml (without one anywhere: every
     * directory on java.class.path); mods sorted by id.
     */
    public static List<FoundMod> scan() {
        TreeMap<String, FoundMod> mods = new TreeMap<>();
        try {
            // Only the location of each mods.toml is used here, to find the root to scan; its text
            // is never parsed, whereas FML reads the mod ids and metadata from it.
            Enumeration<URL> tomls = loader().getResources("META-INF/mods.toml");
            Set<URL> seen = new LinkedHashSet<>(Collections.list(tomls));
            for (URL url : seen) {
                // A duplicate mod id keeps whichever class was found first, because of putIfAbsent
                // in a map sorted by id, where FML stops loading with a duplicate-mod error.
                for (FoundMod mod : scanRoot(url)) mods.putIfAbsent(mod.modId(), mod);
            }
            if (seen.isEmpty()) {
                // Without any mods.toml on the classpath, every classpath directory is still
                // scanned for @Mod classes, whereas FML finds no mod at all there.
                for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                    Path dir = Paths.get(entry);
                    if (!Files.isDirectory(dir)) continue;
                    List<FoundMod> inDir = new ArrayList<>();
                    scanDir(dir, inDir);
                    for (FoundMod mod : inDir) mods.putIfAbsent(mod.modId(), mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ArrayList<>(mods.values());
    }

    /** The Mixin configuration of each mod, {@code <modid>.mixins.json}, where there is one. */
    public static List<String> mixinConfigs(List<FoundMod> mods) {
        List<String> configs = new ArrayList<>();
        for (FoundMod mod : mods) {
            String name = mod.modId() + ".mixins.json";
            if (loader().getResource(name) != null) configs.add(name);
        }
        return configs;
    }

    private static List<FoundMod> scanRoot(URL modsToml) throws IOException {
        List<FoundMod> found = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        check(in.readAllBytes(), found);
                    }
                }
            }
        } else {
            Path root;
            try {
                root = Paths.get(modsToml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            scanDir(root, found);
        }
        return found;
    }

    private static void scanDir(Path root, List<FoundMod> found) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                check(Files.readAllBytes(file), found);
            }
        }
    }

    private static void check(byte[] bytes, List<FoundMod> found) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (node.visibleAnnotations == null) return;
        for (AnnotationNode annotation : node.visibleAnnotations) {
            if (!annotation.desc.equals(MOD_ANNOTATION) || annotation.values == null) continue;
            for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                // The id comes only from the @Mod annotation's value in the class file, so one
                // class with a malformed entry adds nothing and no error is raised.
                if ("value".equals(annotation.values.get(i))) {
                    found.add(new FoundMod((String) annotation.values.get(i + 1), node.name.replace('/', '.')));
                }
            }
        }
    }
}
