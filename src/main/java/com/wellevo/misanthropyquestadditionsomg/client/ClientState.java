package com.wellevo.misanthropyquestadditionsomg.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;

import it.unimi.dsi.fastutil.longs.Long2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Client-only state, persisted in {@code misanthropyquestadditionsomg-client-state.json}
 * in the config directory. One file per instance, shared across worlds.
 */
public final class ClientState {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE_NAME = "misanthropyquestadditionsomg-client-state.json";

    /**
     * Minimum gap between writes made by tick(). For example, after a write at 0 ms, a change at
     * 1000 ms stays pending until a tick at 4000 ms or later.
     */
    private static final long FLUSH_INTERVAL_MS = 4_000L;

    // Chapters manually collapsed (true) or expanded (false).
    private static final Long2BooleanOpenHashMap TREE_STATE = new Long2BooleanOpenHashMap();

    // Quests that were available on the previous refresh; persisted.
    private static final LongOpenHashSet SEEN_AVAILABLE = new LongOpenHashSet();

    // Quests that became available since the previous refresh and haven't been marked seen; not persisted.
    private static final LongOpenHashSet NEWLY_AVAILABLE = new LongOpenHashSet();

    // Chapter filter modes.
    private static boolean hideCompletedChapters = false;
    private static boolean onlyUnclaimedRewards = false;
    private static boolean onlyStartedChapters = false;

    /**
     * Once this is set, load() does nothing for the rest of the session.
     */
    private static boolean loaded = false;
    private static boolean dirty = false;
    private static long lastFlushMs = 0L;

    private ClientState() {
    }

    // ---- Chapter tree collapse state ----

    public static boolean isCollapsed(long chapterId) {
        load();
        // A chapter with no record reads as false (expanded), the map's default return value.
        return TREE_STATE.get(chapterId);
    }

    /**
     * isCollapsed returns false both for "never toggled" and for an explicit expansion; this tells
     * the two apart.
     */
    public static boolean hasCollapseRecord(long chapterId) {
        load();
        return TREE_STATE.containsKey(chapterId);
    }

    public static void setCollapsed(long chapterId, boolean collapsed) {
        load();
        // Only a real change is stored, so repeated calls with the same state schedule no write.
        // Explicit false entries are kept as records too.
        if (!TREE_STATE.containsKey(chapterId) || TREE_STATE.get(chapterId) != collapsed) {
            TREE_STATE.put(chapterId, collapsed);
            markDirty();
        }
    }

    // ---- NEW/UNREAD (quests that just became available) ----

    /**
     * Whether the quest became available on the last refresh and hasn't been
     * marked seen yet.
     */
    public static boolean isNewlyAvailable(long questId) {
        // No load() is needed here: the set is filled only by refreshAvailability, which loads
        // first, and it starts empty every session.
        return NEWLY_AVAILABLE.contains(questId);
    }

    /** Whether any quest is newly available and not marked seen. */
    public static boolean anyNewlyAvailable() {
        return !NEWLY_AVAILABLE.isEmpty();
    }

    /** Marks every newly available quest as read. */
    public static void clearNewlyAvailable() {
        // Not marked dirty: this set is never written, and its ids are already in SEEN_AVAILABLE
        // from the refresh that added them.
        if (!NEWLY_AVAILABLE.isEmpty()) {
            NEWLY_AVAILABLE.clear();
        }
    }

    // ---- Chapter filters ----

    public static boolean hideCompletedChapters() {
        load();
        return hideCompletedChapters;
    }

    public static boolean onlyUnclaimedRewards() {
        load();
        return onlyUnclaimedRewards;
    }

    public static boolean onlyStartedChapters() {
        load();
        return onlyStartedChapters;
    }

    /** Whether any chapter filter is active. */
    public static boolean anyFilterActive() {
        // Each getter loads on its own, so this works before any other call has touched the state.
        return hideCompletedChapters() || onlyUnclaimedRewards() || onlyStartedChapters();
    }

    public static void setHideCompletedChapters(boolean value) {
        load();
        hideCompletedChapters = value;
        markDirty();
    }

    public static void setOnlyUnclaimedRewards(boolean value) {
        load();
        onlyUnclaimedRewards = value;
        markDirty();
    }

    public static void setOnlyStartedChapters(boolean value) {
        load();
        onlyStartedChapters = value;
        markDirty();
    }

    // ---- New-available detection ----

    /**
     * Recomputes {@code NEWLY_AVAILABLE} = (currently available) − {@code SEEN_AVAILABLE}
     * and updates {@code SEEN_AVAILABLE} with the refreshed set. A quest counts as
     * available when it is visible, neither completed nor started, can start its
     * tasks and has its dependencies complete. Nothing is marked new on the first
     * run, while {@code SEEN_AVAILABLE} is still empty.
     */
    public static void refreshAvailability(@Nullable ClientQuestFile file) {
        load();
        // Cleared before the null check, so with no file or team data nothing reads as new.
        NEWLY_AVAILABLE.clear();
        if (file == null || file.selfTeamData == null) {
            return;
        }
        final TeamData tData = file.selfTeamData;

        LongOpenHashSet current = new LongOpenHashSet();
        // The test is on emptiness, so whenever the previous refresh found no available quests,
        // this one also marks nothing new.
        boolean firstRun = SEEN_AVAILABLE.isEmpty();

        for (Chapter chapter : file.getAllChapters()) {
            for (Quest quest : chapter.getQuests()) {
                // Started and completed quests drop out of the available set. Such a quest can
                // only count as new again after it is back to not started.
                if (!quest.isVisible(tData) || tData.isCompleted(quest) || tData.isStarted(quest)) {
                    continue;
                }
                if (tData.canStartTasks(quest) && tData.areDependenciesComplete(quest)) {
                    current.add(quest.id);
                    if (!firstRun && !SEEN_AVAILABLE.contains(quest.id)) {
                        NEWLY_AVAILABLE.add(quest.id);
                    }
                }
            }
        }

        // seenAvailable absorbs the whole current set, even what was just marked
        // as NEW: otherwise it would be shown again next time. NEWLY_AVAILABLE
        // is not persisted.
        SEEN_AVAILABLE.clear();
        // Example: seen {1, 2} and current {2, 3} give newly available {3}, and seen becomes {2,
        // 3}, so quest 1 is forgotten.
        SEEN_AVAILABLE.addAll(current);

        // Dirty on every refresh, even when nothing changed; tick() limits how often this reaches
        // the disk.
        markDirty();
    }

    /** Marks a newly available quest as seen. */
    public static void markSeen(long questId) {
        // Only ids currently flagged as new are affected; for other ids this is a no-op.
        if (NEWLY_AVAILABLE.remove(questId)) {
            SEEN_AVAILABLE.add(questId);
            markDirty();
        }
    }

    // ---- Unclaimed rewards ----

    /**
     * Whether {@link TeamData#hasUnclaimedRewards(UUID, dev.ftb.mods.ftbquests.quest.QuestObject)}
     * returns true for the local player; false without team data or a player.
     */
    public static boolean hasUnclaimedRewards(@Nullable TeamData teamData, QuestObject object) {
        if (teamData == null) {
            return false;
        }
        // No local player (for example outside a world) also yields false.
        UUID self = selfUUID();
        return self != null && teamData.hasUnclaimedRewards(self, object);
    }

    /**
     * Current player UUID, or {@code null} if no player is loaded.
     */
    @Nullable
    public static UUID selfUUID() {
        Player player = Minecraft.m_91087_().f_91074_;
        return player == null ? null : player.m_20148_();
    }

    // ---- Persistence ----

    private static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    /**
     * Synchronized together with flush(), so reading and writing the file never overlap.
     */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        // Set before reading, so a missing or unreadable file leaves the defaults in place and is
        // not read again.
        loaded = true;

        Path p = path();
        if (!Files.exists(p)) {
            return;
        }

        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();

            // Collapsed ids are read before expanded ones, so an id listed in both ends up
            // expanded, because the later put wins.
            TREE_STATE.clear();
            readTreeState(root, "collapsed_chapters", true);
            readTreeState(root, "expanded_chapters", false);

            readLongs(root, "seen_available", SEEN_AVAILABLE);

            hideCompletedChapters = readBool(root, "hide_completed_chapters");
            onlyUnclaimedRewards = readBool(root, "only_unclaimed_rewards");
            onlyStartedChapters = readBool(root, "only_started_chapters");

        } catch (Exception e) {
            // Values read before the failure stay; the rest keep their defaults. A root that is
            // not an object, or a non-boolean flag, ends up here.
            LOGGER.warn("Could not read {}, starting from defaults", p, e);
        }
    }

    public static void markDirty() {
        dirty = true;
    }

    /** Persists pending changes no more often than every {@code FLUSH_INTERVAL_MS}. */
    public static void tick() {
        if (!dirty) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastFlushMs < FLUSH_INTERVAL_MS) {
            return;
        }
        lastFlushMs = now;
        flush();
    }

    /** Persists pending changes immediately. */
    public static synchronized void flush() {
        if (!dirty) {
            return;
        }
        // Cleared before the write, so an IOException below leaves the changes unwritten until the
        // next markDirty().
        dirty = false;

        JsonObject root = new JsonObject();
        // Each chapter record lands in exactly one of the two arrays, depending on its value.
        root.add("collapsed_chapters", writeTreeState(true));
        root.add("expanded_chapters", writeTreeState(false));
        root.add("seen_available", writeLongs(SEEN_AVAILABLE));
        root.addProperty("hide_completed_chapters", hideCompletedChapters);
        root.addProperty("only_unclaimed_rewards", onlyUnclaimedRewards);
        root.addProperty("only_started_chapters", onlyStartedChapters);

        Path p = path();
        try {
            // The config directory may not exist yet.
            Files.createDirectories(p.getParent());
            try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
                // The whole state is rewritten as one compact JSON line every time.
                w.write(root.toString());
            }
        } catch (IOException e) {
            LOGGER.error("Could not write {}", p, e);
        }
    }

    // ---- JSON helpers ----

    private static boolean readBool(JsonObject root, String key) {
        // A missing key reads as false; a non-boolean value throws, which load() catches.
        return root.has(key) && root.get(key).getAsBoolean();
    }

    private static void readLongs(JsonObject root, String key, LongOpenHashSet target) {
        // Cleared even when the key is absent, so a file without it yields an empty set.
        target.clear();
        if (!root.has(key) || !root.get(key).isJsonArray()) {
            return;
        }
        for (JsonElement e : root.getAsJsonArray(key)) {
            try {
                // Non-numeric entries throw a RuntimeException and are skipped; the other entries
                // still load.
                target.add(e.getAsLong());
            } catch (RuntimeException ignored) {
                // Malformed entry, skip it.
            }
        }
    }

    private static void readTreeState(JsonObject root, String key, boolean collapsed) {
        // No clear here: load() clears TREE_STATE once, so both arrays merge into the same map.
        if (!root.has(key) || !root.get(key).isJsonArray()) {
            return;
        }
        for (JsonElement e : root.getAsJsonArray(key)) {
            try {
                TREE_STATE.put(e.getAsLong(), collapsed);
            } catch (RuntimeException ignored) {
                // Malformed entry, skip it.
            }
        }
    }

    private static JsonArray writeTreeState(boolean collapsed) {
        JsonArray arr = new JsonArray();
        var it = TREE_STATE.long2BooleanEntrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (entry.getBooleanValue() == collapsed) {
                arr.add(entry.getLongKey());
            }
        }
        return arr;
    }

    private static JsonArray writeLongs(LongOpenHashSet source) {
        JsonArray arr = new JsonArray(source.size());
        source.forEach(id -> arr.add(id));
        return arr;
    }
}
