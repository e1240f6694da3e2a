package com.wellevo.misanthropyquestadditionsomg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * JOBS.md C1, C2, C3, C6 (sound) and C7 on the dedicated server, through FTB Quests' own
 * change_progress and save-all. Book "progress": chapter Root (group Basics, completed sound)
 * with quests Logs (1 task) and Stone (2 tasks); chapter Sub, a subchapter of Root in no group,
 * with quest Planks.
 */
class TeamProgressTest {

    private static final String LOGS = "2000000000000001";
    private static final String STONE = "2000000000000002";
    private static final String PLANKS = "2000000000000003";
    /** The one player Dev plays offline; his team file is named by his UUID. */
    private static final String TEAM_FILE = "world/ftbquests/"
            + UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)) + ".snbt";
    private static final String WROTE = " INFO dev.ftb.mods.ftblibrary.snbt.SNBT - Wrote " + TEAM_FILE;

    private static String progress(String mode, String id) {
        return "/ftbquests change_progress Dev " + mode + " " + id;
    }

    /** A game directory with the book, and the given common performance switches off. */
    private static Path dir(String... off) throws Exception {
        Path dir = HostRun.gameDir("progress");
        if (off.length > 0) {
            StringBuilder toml = new StringBuilder("[performance]\n");
            for (String key : off) toml.append('\t').append(key).append(" = false\n");
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/misanthropyquestadditionsomg-common.toml"), toml);
        }
        return dir;
    }

    private static int count(String out, String text) {
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void asyncSaveWritesOnTeamSaveThreadAndStopDrainsIt() throws Exception {
        Path dir = dir();
        String out = HostRun.server(dir, progress("complete", LOGS), "save-all", progress("complete", STONE), "stop");
        // save-all hands the write to the mod's thread; the second change is written at stop,
        // before the server has stopped (the queue drains on ServerStoppedEvent).
        assertEquals(2, count(out, "[Wellevo-FTBQ-TeamSave]" + WROTE), out);
        assertFalse(out.contains("[Server thread]" + WROTE), out);
        int last = out.lastIndexOf("[Wellevo-FTBQ-TeamSave]" + WROTE);
        assertTrue(out.indexOf("Stopping the server") < last && last < out.indexOf("Server stopped"), out);
        assertTrue(Files.readString(dir.resolve(TEAM_FILE)).contains(STONE + ": "), out);

        // The file is read again at the next start: resetting Stone clears a real completion time.
        out = HostRun.server(dir, progress("reset", STONE), "stop");
        assertTrue(Pattern.compile("cleared completed time of " + STONE + " \\(was [1-9]").matcher(out).find(), out);

        // Switched off, FTB Quests' own save writes on the server thread.
        dir = dir("async_progress_save");
        out = HostRun.server(dir, progress("complete", LOGS), "save-all", "stop");
        assertEquals(1, count(out, "[Server thread]" + WROTE), out);
        assertFalse(out.contains("Wellevo-FTBQ-TeamSave"), out);
    }

    @Test
    void deferredDetectionRunsOncePerPlayerAtTickEnd() throws Exception {
        // Stone has two tasks: markTaskCompleted runs twice, the deferred scan once, after the
        // command has finished (end of the tick), without the source task.
        String out = HostRun.server(dir(), progress("complete", STONE), "stop");
        assertEquals(1, count(out, "Item detection for Dev"), out);
        assertTrue(out.indexOf("Completed quest " + STONE) < out.indexOf("Item detection for Dev (source task none)"), out);

        // Switched off: one scan per completed task, inside the command.
        out = HostRun.server(dir("defer_task_detection"), progress("complete", STONE), "stop");
        assertEquals(2, count(out, "Item detection for Dev"), out);
        int second = out.indexOf("Item detection for Dev (source task 3000000000000003)");
        assertTrue(out.contains("Item detection for Dev (source task 3000000000000002)")
                && second >= 0 && second < out.indexOf("Completed quest " + STONE), out);
    }

    @Test
    void resetOfNeverStartedQuestRemovesNothing() throws Exception {
        // Planks was never started: with the fix nothing is cleared, so nothing is saved either.
        String out = HostRun.server(dir(), progress("reset", PLANKS), "save-all", "stop");
        assertTrue(out.contains("Reset quest " + PLANKS + " (Planks) for Dev"), out);
        assertFalse(out.contains("cleared"), out);
        assertFalse(out.contains(WROTE), out);

        // Without it each missing key's remove() answers 0, taken as a cleared time.
        out = HostRun.server(dir("fix_progress_reset_spam"), progress("reset", PLANKS), "save-all", "stop");
        assertTrue(out.contains("Team Dev: cleared started time of " + PLANKS + " (was 0)"), out);
        assertTrue(out.contains("Team Dev: cleared completed time of 3000000000000004 (was 0)"), out);
        assertTrue(out.contains(WROTE), out);
    }

    @Test
    void completedChapterPlaysItsSoundToThePlayer() throws Exception {
        String out = HostRun.server(dir(), progress("complete", "1000000000000001"), progress("complete", "1000000000000002"), "stop");
        // Root has a completed sound; Sub has none.
        assertEquals(1, count(out, "[sound]"), out);
        assertTrue(out.contains("[sound] minecraft:ui.toast.challenge_complete (MASTER, volume 0.50, pitch 1.50)"
                + " at (8.5, 64.0, -3.5) to Dev"), out);
    }

    @Test
    void subchapterSitsInItsRootChaptersGroup() throws Exception {
        // Sub's own group is the default one; through its parent it reports Root's group.
        String out = HostRun.server(dir(), progress("complete", "1000000000000002"), "stop");
        assertTrue(out.contains("Completed chapter 1000000000000002 (Sub, in group Basics) for Dev"), out);
    }
}
