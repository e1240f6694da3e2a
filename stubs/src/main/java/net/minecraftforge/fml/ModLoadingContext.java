// Stand-in for FML's ModLoadingContext: per-mod registration of configs and extension points.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final Map<String, ModLoadingContext> CONTEXTS = new HashMap<>();
    private static ModLoadingContext active;

    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    public static ModLoadingContext get() {
        if (active == null) throw new IllegalStateException("No mod is being loaded");
        return active;
    }

    /** Host: the context of a mod, made the active one. */
    public static synchronized ModLoadingContext setActive(String modId) {
        active = CONTEXTS.computeIfAbsent(modId, ModLoadingContext::new);
        return active;
    }

    /** Host: the context of a mod, if it was loaded. */
    public static synchronized Optional<ModLoadingContext> of(String modId) {
        return Optional.ofNullable(CONTEXTS.get(modId));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** Host: the configs this mod registered, in order. */
    public List<ModConfig> getConfigs() {
        return configs;
    }

    /** Host: the registered extension of that kind (e.g. the config screen factory). */
    public <T> Optional<T> getExtensionPoint(Class<T> point) {
        Supplier<?> supplier = extensionPoints.get(point);
        return supplier == null ? Optional.empty() : Optional.of(point.cast(supplier.get()));
    }
}
