package com.wellevo.misanthropyquestadditionsomg.client;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

/**
 * Short-lived memo of quest visibility for the client's own team. The whole cache is
 * dropped every 50 ms, so a stored value is never reused for long.
 */
public final class VisibilityCache {
    /** key = quest id. value byte = {@code -1} unknown, {@code 0} / {@code 1}. */
    private static final Long2ByteOpenHashMap CACHE = new Long2ByteOpenHashMap();

    /** Map value byte when absent. */
    private static final byte UNKNOWN = (byte) -1;

    /** Current freshness bucket; the whole map expires when this changes. */
    private static long bucket = Long.MIN_VALUE;

    static {
        // Absent keys read as -1, which keeps "not stored" distinct from a stored false (0).
        CACHE.defaultReturnValue(UNKNOWN);
    }

    private VisibilityCache() {}

    /** Only memoize when {@code data} is the live client team data. */
    private static boolean usableFor(TeamData data) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        // This is an identity check, so any other TeamData instance is neither looked up nor
        // stored.
        return file != null && data == file.selfTeamData;
    }

    /** Clear everything when a new freshness bucket begins. */
    private static void expire() {
        // Uses 50 ms buckets: times 1000 to 1049 share bucket 20, and a value stored at 1049 is
        // dropped at 1050.
        long b = System.currentTimeMillis() / 50L;
        if (b != bucket) {
            bucket = b;
            CACHE.clear();
        }
    }

    /** Returns the cached visibility for the team if it's fresh, otherwise {@code null}. */
    public static Boolean lookup(long questId, TeamData data) {
        if (!usableFor(data)) {
            return null;
        }
        expire();
        byte v = CACHE.get(questId);
        // A null result tells the caller to compute visibility itself.
        return v == UNKNOWN ? null : v == 1;
    }

    public static void store(long questId, TeamData data, boolean visible) {
        if (!usableFor(data)) {
            return;
        }
        expire();
        CACHE.put(questId, (byte) (visible ? 1 : 0));
    }
}
