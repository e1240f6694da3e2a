package com.wellevo.misanthropyquestadditionsomg.perf;

import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftblibrary.snbt.SNBT;

import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Writes team progress files off the server thread.
 *
 * The {@link CompoundTag} is built on the server thread by the caller; only the
 * file write via {@link SNBT#write} runs on the executor.
 *
 * Ordering: a single-thread executor runs writes in submit order, so a newer
 * team state always lands after an older one. On server stop, pending writes
 * are awaited before the executor is dropped.
 */
public final class AsyncTeamSave {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Created lazily and only touched inside synchronized methods, so the class lock guards it and
     * the stopped flag.
     */
    private static ExecutorService executor;
    private static boolean stopped = false;

    private AsyncTeamSave() {
    }

    /**
     * Queues an async write of {@code snapshot} to {@code path}. Falls back to a
     * synchronous write after server shutdown so a save during teardown is never lost.
     */
    public static synchronized void enqueue(Path path, CompoundTag snapshot) {
        if (stopped) {
            write(path, snapshot);
            return;
        }
        // Recreated after shutdown so a later server start in the same process can queue writes
        // again.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "Wellevo-FTBQ-TeamSave");
                // A non-daemon thread keeps the JVM alive until a running write finishes.
                thread.setDaemon(false);
                return thread;
            });
        }
        // The lambda holds the same snapshot object, which must not be changed after enqueue
        // returns.
        executor.submit(() -> write(path, snapshot));
    }

    private static void write(Path path, CompoundTag snapshot) {
        try {
            // A false return and an exception are both only logged; the write is never retried.
            if (!SNBT.write(path, snapshot)) {
                LOGGER.error("Failed to write team progress file {}", path);
            }
        } catch (Exception exception) {
            LOGGER.error("Failed to write team progress file {}", path, exception);
        }
    }

    public static synchronized void onServerStopped(ServerStoppedEvent event) {
        stopped = true;
        if (executor != null) {
            executor.shutdown();
            try {
                // Holds the class lock for up to 60 seconds, so any enqueue call blocks until the
                // wait ends.
                if (!executor.awaitTermination(60L, TimeUnit.SECONDS)) {
                    LOGGER.error("Timed out waiting for pending team progress saves");
                }
            } catch (InterruptedException exception) {
                // Restores the interrupt flag; the executor is still dropped below.
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
    }

    public static synchronized void onServerStarting() {
        // Without this reset, every save after a restart would take the synchronous path.
        stopped = false;
    }
}
