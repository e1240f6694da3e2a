// Host part (stands in for the launcher's class transformation): the -javaagent that passes loading classes through the real Mixin.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.ClassInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Never passed to Mixin: the JDK, Mixin, ASM, the libraries and the host itself. */
    private static final String[] SKIP = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
            "com/google/", "org/slf4j/", "org/apache/", "com/electronwill/", "it/unimi/", "org/joml/",
            "org/lwjgl/", "org/jetbrains/", "org/intellij/", "org/junit/", "org/opentest4j/", "host/"};

    private static volatile Instrumentation instrumentation;
    private static volatile IMixinTransformer transformer;
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);
    private static final Set<String> APPLIED = new LinkedHashSet<>();
    private static final List<String> ERRORS = new ArrayList<>();
    /** The mixin classes (full names) of the configurations, those of the other side left out. */
    private static final List<String> MIXINS = new ArrayList<>();
    /** Classes Mixin generated (internal names), defined by the agent. */
    private static final Set<String> GENERATED = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static Method defineClass;

    private MixinAgent() {}

    /** {@code -javaagent:stubs.jar[=client|server]}: with an argument, Mixin starts at once for that side. */
    public static void premain(String args, Instrumentation inst) {
        instrumentation = inst;
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                return MixinAgent.transform(loader, name, redefined, bytes);
            }
        });
        if (args != null && !args.isBlank()) {
            bootstrap(args.strip().equalsIgnoreCase("client"), ModScanner.mixinConfigs(ModScanner.scan()));
        }
    }

    public static boolean isAgentPresent() {
        return instrumentation != null;
    }

    public static boolean isBootstrapped() {
        return transformer != null;
    }

    /**
     * Starts Mixin once: the side is set before the configurations are read (client mixins apply
     * on the client only), then the environment goes through INIT to DEFAULT, which selects them.
     */
    public static synchronized void bootstrap(boolean client, Collection<String> configs) {
        if (transformer != null) return;
        if (System.getProperty("mixin.service") == null) System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        for (String config : configs) {
            MIXINS.addAll(mixinClasses(config, client));
            Mixins.addConfiguration(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move the Mixin environment to its DEFAULT phase", e);
        }
        if (HostMixinService.transformerFactory == null) throw new IllegalStateException("Mixin offered no transformer factory");
        transformer = HostMixinService.transformerFactory.createTransformer();
    }

    /** Loads (without initialising) every class the selected mixins target, so they all apply now. */
    public static void loadTargets(ClassLoader loader) {
        Set<String> targets = new LinkedHashSet<>();
        for (String mixin : MIXINS) {
            try {
                ClassNode node = HostMixinService.readClass(mixin, ClassReader.SKIP_CODE);
                List<AnnotationNode> annotations = new ArrayList<>();
                if (node.invisibleAnnotations != null) annotations.addAll(node.invisibleAnnotations);
                if (node.visibleAnnotations != null) annotations.addAll(node.visibleAnnotations);
                for (AnnotationNode annotation : annotations) {
                    if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || annotation.values == null) continue;
                    for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                        if (!(annotation.values.get(i + 1) instanceof List<?> list)) continue;
                        for (Object target : list) {
                            targets.add(target instanceof Type type ? type.getClassName() : target.toString().replace('/', '.'));
                        }
                    }
                }
            } catch (ClassNotFoundException | IOException e) {
                error("Mixin class " + mixin + " cannot be read: " + e);
            }
        }
        for (String target : targets) {
            try {
                Class.forName(target, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                error("Mixin target " + target + " cannot be loaded: " + e);
            }
        }
    }

    /** Simple names of the mixin classes applied so far, in the order they applied. */
    public static List<String> appliedMixins() {
        synchronized (APPLIED) {
            return List.copyOf(APPLIED);
        }
    }

    public static List<String> errors() {
        synchronized (ERRORS) {
            return List.copyOf(ERRORS);
        }
    }

    private static byte[] transform(ClassLoader loader, String name, Class<?> redefined, byte[] bytes) {
        byte[] out = mixinTransform(loader, name, redefined, bytes);
        if (out == null) return null;
        if (out != bytes) defineGenerated(loader, out);
        out = Clock.rewrite(out);
        return out == bytes ? null : out;
    }

    /** Mixin's transformation: the bytes unchanged, other bytes, or null for a class left alone. */
    private static byte[] mixinTransform(ClassLoader loader, String name, Class<?> redefined, byte[] bytes) {
        IMixinTransformer mixin = transformer;
        if (mixin == null || name == null || redefined != null || loader == null || BUSY.get()) return null;
        for (String prefix : SKIP) if (name.startsWith(prefix)) return null;
        BUSY.set(true);
        String className = name.replace('/', '.');
        try {
            byte[] out = mixin.transformClassBytes(className, className, bytes);
            if (out != bytes) {
                // Mixin marks each applied mixin on the mixin's own ClassInfo.
                synchronized (APPLIED) {
                    for (String mixinName : MIXINS) {
                        ClassInfo info = ClassInfo.fromCache(mixinName);
                        if (info != null && !info.getAppliedMixins().isEmpty()) {
                            APPLIED.add(mixinName.substring(mixinName.lastIndexOf('.') + 1));
                        }
                    }
                }
            }
            return out;
        } catch (Throwable e) {
            // A failed class load is ignored by the JVM, which would leave the class silently
            // unpatched; a mixin that does not apply stops the process instead (as the game crashes).
            System.err.println("Mixin could not transform " + className + ":");
            e.printStackTrace();
            error("Mixin could not transform " + className + ": " + e);
            return null;
        } finally {
            BUSY.set(false);
        }
    }

    /**
     * Mixin turns the anonymous classes of a mixin into new classes named after the target
     * (e.g. ChapterPanel$Anonymous$...), which exist nowhere as files: a launcher's class loader
     * asks Mixin for them. Here every such class a transformed class names is made by
     * IMixinTransformer.generateClass and defined at once in the same loader (through
     * ClassLoader.defineClass, java.lang being opened to the agent for it).
     */
    private static void defineGenerated(ClassLoader loader, byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        char[] buf = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset == 0 || bytes[offset - 1] != 7) continue; // CONSTANT_Class
            String name = reader.readUTF8(offset, buf);
            if (name == null || name.startsWith("[") || !name.contains("$")) continue;
            // No lock is held while defining: that loads the class's superclass, which another
            // thread may be loading (and transforming) at the same time.
            if (GENERATED.contains(name) || loader.getResource(name + ".class") != null) continue;
            String dotted = name.replace('/', '.');
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), dotted);
            if (generated == null || !GENERATED.add(name)) continue;
            try {
                defineClass().invoke(loader, dotted, generated, 0, generated.length);
            } catch (ReflectiveOperationException | RuntimeException e) {
                error("Mixin's generated class " + dotted + " cannot be defined: " + e);
            }
        }
    }

    /** ClassLoader.defineClass, made accessible once (java.lang opened to the agent). */
    private static synchronized Method defineClass() throws ReflectiveOperationException {
        if (defineClass == null) {
            instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                    Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
            Method method = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
            method.setAccessible(true);
            defineClass = method;
        }
        return defineClass;
    }

    private static List<String> mixinClasses(String config, boolean client) {
        List<String> names = new ArrayList<>();
        try (InputStream in = HostMixinService.class.getClassLoader().getResourceAsStream(config)) {
            if (in == null) return names;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = json.has("package") ? json.get("package").getAsString() + "." : "";
            for (String key : client ? List.of("mixins", "client") : List.of("mixins", "server")) {
                if (!json.has(key)) continue;
                for (JsonElement name : json.getAsJsonArray(key)) names.add(pkg + name.getAsString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    private static void error(String message) {
        synchronized (ERRORS) {
            ERRORS.add(message);
        }
        System.err.println(message);
        if (!Boolean.getBoolean("host.mixin.lenient")) {
            System.err.flush();
            System.out.flush();
            Runtime.getRuntime().halt(1);
        }
    }
}
