package com.wellevo.misanthropyquestadditionsomg.client;

import it.unimi.dsi.fastutil.longs.LongArrayList;

/**
 * Back / forward history over selected quests.
 *
 * Entries are bare quest ids and {@link #replaying} keeps a history jump from re-recording
 * itself. At most {@link #LIMIT} entries are kept; the oldest is dropped first.
 */
public final class NavHistory {

    private static final int LIMIT = 64;

    private static final LongArrayList ENTRIES = new LongArrayList();
    private static int cursor = -1;
    private static boolean replaying = false;

    private NavHistory() {
    }

    public static void clear() {
        ENTRIES.clear();
        cursor = -1;
    }

    /** A new selection became current. Drops the forward branch, like a browser. */
    public static void push(long questId) {
        // 0 means "no quest". back, forward and both peeks also return 0 when there is nothing
        // there.
        if (replaying || questId == 0L) {
            return;
        }

        // Selecting the current quest again adds no duplicate entry.
        if (cursor >= 0 && cursor < ENTRIES.size() && ENTRIES.getLong(cursor) == questId) {
            return;
        }

        // Discards every entry after the cursor. When the cursor is -1, this empties the list.
        while (ENTRIES.size() > cursor + 1) {
            ENTRIES.removeLong(ENTRIES.size() - 1);
        }

        ENTRIES.add(questId);

        // At most one entry over LIMIT can exist at this point. For example, 65 entries become 64,
        // and the cursor below lands on index 63.
        if (ENTRIES.size() > LIMIT) {
            ENTRIES.removeLong(0);
        }

        cursor = ENTRIES.size() - 1;
    }

    public static boolean canBack() {
        return cursor > 0;
    }

    public static boolean canForward() {
        return cursor >= 0 && cursor < ENTRIES.size() - 1;
    }

    public static long peekBack() {
        return canBack() ? ENTRIES.getLong(cursor - 1) : 0L;
    }

    public static long peekForward() {
        return canForward() ? ENTRIES.getLong(cursor + 1) : 0L;
    }

    /** Steps one entry back and returns its id. 0 when there is nothing to go back to. */
    public static long back() {
        if (!canBack()) {
            return 0L;
        }
        cursor--;
        return ENTRIES.getLong(cursor);
    }

    public static long forward() {
        if (!canForward()) {
            return 0L;
        }
        cursor++;
        return ENTRIES.getLong(cursor);
    }

    /** Runs {@code action} without letting the selection it causes land back on the stack. */
    public static void replaying(Runnable action) {
        // The previous flag is restored, so a nested call keeps an outer replay in effect. The
        // finally block resets it even if the action throws.
        boolean prev = replaying;
        replaying = true;
        try {
            action.run();
        } finally {
            replaying = prev;
        }
    }

    public static boolean isReplaying() {
        return replaying;
    }
}
