package com.wellevo.misanthropyquestadditionsomg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** JOBS.md A1 and B1: the dedicated server starts with the common mixins and the linter reports. */
class ServerStartTest {

    @Test
    void serverStartsWithCommonMixinsAndConfig() throws Exception {
        Path dir = HostRun.gameDir("example");
        String out;
        try (HostRun.Server server = new HostRun.Server(dir)) {
            out = server.send("/misanthropys_quest_additions lint", "Written logs/misaquest_lint.log").stop();
        }

        assertTrue(out.contains("Applied mixins: ChapterMixin, QuestMixin, TeamDataMixin"), out);
        String common = Files.readString(dir.resolve("config/misanthropyquestadditionsomg-common.toml"));
        assertTrue(common.contains("async_progress_save = true"), common);
        // The command tree is registered: the example book lints clean.
        assertTrue(out.contains("Linting quests...") && out.contains("No problems found (5 files"), out);
        assertTrue(out.contains("Written logs/misaquest_lint.log"), out);
    }

    @Test
    void lintReportsCategoriesFindingsAndLog() throws Exception {
        Path dir = HostRun.gameDir("broken");
        String out;
        try (HostRun.Server server = new HostRun.Server(dir)) {
            out = server.send("misanthropys_quest_additions lint", "Written logs/misaquest_lint.log").stop();
        }

        assertTrue(out.contains("13 findings: 12 errors, 1 warnings"), out);
        assertTrue(out.contains("Registry: 11 errors, 0 warnings"), out);
        assertTrue(out.contains("Dependencies: 1 errors, 0 warnings"), out);
        assertTrue(out.contains("Structure: 0 errors, 1 warnings"), out);
        // Errors sort first: ten registry lines, each with its file and line on hover.
        assertTrue(out.contains("[ERROR] Unknown id minecraft:unobtainium_1 (mod minecraft is loaded)"
                + " [hover: chapters/broken.snbt:17]"), out);
        assertTrue(out.contains("unobtainium_10 "), out);
        assertTrue(!out.contains("unobtainium_11 "), out);
        assertTrue(out.contains("...and 3 more, see the log"), out);
        // The log holds every finding, the ones past the chat limit too.
        String log = Files.readString(dir.resolve("logs/misaquest_lint.log"));
        assertTrue(log.contains("unobtainium_11"), log);
        assertTrue(log.contains("Dependency 3FFFFFFFFFFFFFFF of 3000000000000002 does not exist"), log);
    }
}
