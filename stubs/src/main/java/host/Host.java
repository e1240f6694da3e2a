// Host part (stands in for FML's mod loading): side, game directory, Mixin, @Mod construction, configs and their reloads.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Host {
    /** A constructed mod: its id, instance, mod event bus and the config files it loaded. */
    public record LoadedMod(String modId, Object instance, IEventBus modBus, List<ModConfig> configs) {}

    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static boolean started;

    private Host() {}

    /**
     * Starts the game side once: sets the side, makes config/, logs/ and world/ in the working
     * directory, starts Mixin (before any mod class loads), constructs every @Mod class with its
     * own mod bus, loads its configs (firing ModConfigEvent.Loading), fires FMLClientSetupEvent on
     * the client, and watches the config files for changes (ModConfigEvent.Reloading).
     */
    public static synchronized void start(Dist dist) {
        if (started) return;
        started = true;
        FMLEnvironment.dist = dist;
        Path game = FMLPaths.GAMEDIR.get();
        try {
            for (String dir : List.of("config", "logs", "world")) Files.createDirectories(game.resolve(dir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        List<ModScanner.FoundMod> found = ModScanner.scan();
        if (!MixinAgent.isAgentPresent()) {
            System.err.println("[host] started without -javaagent (the stubs jar): mixins will not apply");
        }
        MixinAgent.bootstrap(dist.isClient(), ModScanner.mixinConfigs(found));

        ClassLoader loader = Host.class.getClassLoader();
        for (ModScanner.FoundMod mod : found) {
            ModList.get().add(mod.modId());
        }
        for (ModScanner.FoundMod mod : found) {
            EventBus bus = new EventBus(mod.modId());
            FMLJavaModLoadingContext.setActive(bus);
            ModLoadingContext context = ModLoadingContext.setActive(mod.modId());
            Object instance;
            try {
                instance = Class.forName(mod.className(), true, loader).getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + mod.modId() + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mod " + mod.modId() + " cannot be constructed", e);
            }
            List<ModConfig> loaded = new ArrayList<>();
            for (ModConfig config : context.getConfigs()) {
                if (config.getType() == ModConfig.Type.CLIENT && !dist.isClient()) continue;
                if (config.getType() == ModConfig.Type.SERVER) continue; // per-world configs: none here
                config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
                loaded.add(config);
                bus.post(new ModConfigEvent.Loading(config));
            }
            MODS.add(new LoadedMod(mod.modId(), instance, bus, List.copyOf(loaded)));
        }
        if (dist.isClient()) {
            for (LoadedMod mod : MODS) postToMod(mod, new FMLClientSetupEvent());
        }
        // Every selected mixin applies now (and a failing one stops the start), not at first use.
        MixinAgent.loadTargets(loader);

        Thread watcher = new Thread(Host::watchConfigs, "Host-ConfigWatcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    public static synchronized List<LoadedMod> mods() {
        return List.copyOf(MODS);
    }

    public static synchronized Optional<LoadedMod> mod(String modId) {
        return MODS.stream().filter(m -> m.modId().equals(modId)).findFirst();
    }

    /** Posts an event on a mod's own bus, with that mod as the active loading context. */
    public static void postToMod(LoadedMod mod, Event event) {
        ModLoadingContext.setActive(mod.modId());
        FMLJavaModLoadingContext.setActive(mod.modBus());
        mod.modBus().post(event);
    }

    /** Reads a config file again when its text changed on disk, then fires ModConfigEvent.Reloading. */
    public static void checkConfigs() {
        for (LoadedMod mod : mods()) {
            for (ModConfig config : mod.configs()) {
                if (config.getSpec().changedOnDisk()
                        && config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()))) {
                    postToMod(mod, new ModConfigEvent.Reloading(config));
                }
            }
        }
    }

    private static void watchConfigs() {
        long interval = Long.getLong("host.config_poll_ms", 500);
        while (true) {
            try {
                Thread.sleep(interval);
                checkConfigs();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                System.err.println("[host] config reload failed: " + e);
            }
        }
    }

    /** Tells the user the start is over: the mixins that applied, and the time since started (System.nanoTime). */
    public static void printReady(long started) {
        System.out.println("Applied mixins: " + String.join(", ", MixinAgent.appliedMixins()));
        System.out.printf("Done (%.3fs)%n", (System.nanoTime() - started) / 1e9);
    }

    /** The console's next line, or null at the end of input or when it can't be read. */
    public static String readLine(BufferedReader in) {
        try {
            return in.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
