package com.wellevo.misanthropyquestadditionsomg.perf;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.util.FTBQuestsInventoryListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Defers FTB Quests' inventory detection scan to the end of the server tick.
 *
 * Players are queued by UUID, so each player is scanned at most once per tick.
 * The scan itself is {@link FTBQuestsInventoryListener#detect}, unchanged, and
 * runs on the server thread.
 */
public final class DeferredTaskDetection {
    /**
     * LinkedHashSet drops repeated UUIDs and keeps first-scheduled order. It is unsynchronized, so
     * schedule and the tick handler must run on the same thread.
     */
    private static final Set<UUID> PENDING = new LinkedHashSet<>();

    private DeferredTaskDetection() {
    }

    /** Called from the mixin in place of the immediate detect() scan. */
    public static void schedule(ServerPlayer player) {
        PENDING.add(player.m_20148_());
    }

    /** End of server tick: runs the deferred inventory scans. */
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs scans. While no quest file exists, the queue is kept for a later
        // tick.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty() || ServerQuestFile.INSTANCE == null) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            // Without a server, players cannot be looked up, so the queue is discarded.
            PENDING.clear();
            return;
        }
        // Copy and clear first. A schedule() call made during a scan then lands in the fresh set
        // and runs next tick, and the loop never iterates a set being modified.
        List<UUID> pending = new ArrayList<>(PENDING);
        PENDING.clear();

        for (UUID uuid : pending) {
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            // Players who left before the tick ended are skipped.
            if (player != null) {
                FTBQuestsInventoryListener.detect(player, ItemStack.f_41583_, 0L);
            }
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING.clear();
    }
}
