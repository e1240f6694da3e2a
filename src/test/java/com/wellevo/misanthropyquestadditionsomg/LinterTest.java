package com.wellevo.misanthropyquestadditionsomg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * JOBS.md B2 to B5: each lint category on a quest book made to break it (books/lint_*), the CSV
 * export, scan_broken_quests and the refusals, all through the dedicated server's console.
 */
class LinterTest {

    private static final String CMD = "misanthropys_quest_additions ";
    private static final String LOG = "Written logs/misaquest_lint.log";

    /** Runs one lint command on a copy of the book and hands back the output. */
    private static String lint(String book, String command) throws Exception {
        try (HostRun.Server server = new HostRun.Server(HostRun.gameDir(book))) {
            return server.send(CMD + command, LOG).stop();
        }
    }

    private static void assertHas(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), "missing: " + line + "\n" + out);
    }

    @Nested
    class Categories {

        @Test
        void registryReportsMissingIdsOfLoadedMods() throws Exception {
            String out = lint("lint_registry", "lint registry");
            // Known items, an enchantment, an entity and a fluid pass; ftbquests ids and the
            // namespace of a mod that is not loaded (othermod) are skipped.
            assertHas(out, "3 findings: 3 errors, 0 warnings (2 files",
                    "Registry: 3 errors, 0 warnings",
                    "[ERROR] Unknown id minecraft:unobtainium (mod minecraft is loaded) [hover: chapters/registry.snbt:13]",
                    "[ERROR] Unknown id misanthropyquestadditionsomg:no_such_item (mod misanthropyquestadditionsomg is loaded)"
                            + " [hover: chapters/registry.snbt:18]",
                    "[ERROR] Unknown id minecraft:enchanted_pickaxe (mod minecraft is loaded) [hover: chapters/registry.snbt:66]");
        }

        @Test
        void tagsReportsTagsNoRegistryKnows() throws Exception {
            String out = lint("lint_tags", "lint tags");
            // Item, block, fluid and entity tags that exist pass, with a path or without.
            assertHas(out, "3 findings: 3 errors, 0 warnings",
                    "[ERROR] Unknown tag #minecraft:no_such_tag [hover: chapters/tags.snbt:23]",
                    "[ERROR] Unknown tag #othermod:gadgets [hover: chapters/tags.snbt:43]",
                    "[ERROR] Unknown tag #forge:ingots/unobtainium [hover: chapters/tags.snbt:53]");
        }

        @Test
        void parentsReportsLoopSelfAndDanglingParent() throws Exception {
            String out = lint("lint_parents", "lint parents");
            // The chapter leading into the loop (tail) does not report it a second time.
            assertHas(out, "3 findings: 3 errors, 0 warnings",
                    "[ERROR] 2000000000000001 Parent loop: 2000000000000001 -> 2000000000000002 -> 2000000000000001"
                            + " [hover: chapters/loop_a.snbt] [click: SUGGEST_COMMAND 2000000000000001]",
                    "[ERROR] 2000000000000004 Parent chapter 2FFFFFFFFFFFFFFF does not exist [hover: chapters/orphan.snbt]",
                    "[ERROR] 2000000000000005 Chapter is its own parent [hover: chapters/own_parent.snbt]");
        }

        @Test
        void dependenciesReportsLoopDanglingAndInvisibleChapter() throws Exception {
            String out = lint("lint_dependencies", "lint dependencies");
            assertHas(out, "5 findings: 3 errors, 2 warnings (3 files",
                    "[ERROR] 3000000000000002 Dependency loop: 3000000000000001 -> 3000000000000002 -> 3000000000000001"
                            + " [hover: chapters/main.snbt] [click: SUGGEST_COMMAND 3000000000000002]",
                    // The quest's id follows its dependencies, so the finding names the owner ...
                    "[ERROR] 3000000000000001 Dependency 3FFFFFFFFFFFFFFF of 3000000000000001 does not exist"
                            + " [hover: chapters/main.snbt:6]",
                    // ... and in the last quest, whose id comes first, there is none to find.
                    "[ERROR] 3EEEEEEEEEEEEEEE Dependency 3EEEEEEEEEEEEEEE does not exist [hover: chapters/main.snbt:25]",
                    "[WARN] 3000000000000003 Depends on 3000000000000010 in always-invisible chapter 2000000000000002",
                    "[WARN] 3000000000000003 Depends on 2000000000000002 in always-invisible chapter 2000000000000002");
        }

        @Test
        void structureReportsEveryKind() throws Exception {
            String out = lint("lint_structure", "lint structure");
            // chapters/latin1.snbt is not UTF-8: the book skips it and the text pass cannot read it.
            assertHas(out, "8 findings: 4 errors, 4 warnings (4 files",
                    "[ERROR] Could not read file: Input length = 1 [hover: chapters/latin1.snbt]",
                    "[ERROR] 3000000000000005 Random reward has no reward table [hover: chapters/quests.snbt]",
                    "[ERROR] 3000000000000006 Random reward has no reward table",
                    "[ERROR] 5000000000000001 Id 5000000000000001 already used at chapters/quests.snbt:17"
                            + " [hover: reward_tables/loot.snbt:2]",
                    "[WARN] 3000000000000001 Quest has no tasks [hover: chapters/quests.snbt]",
                    "[WARN] 3000000000000002 Quest has no tasks and no title",
                    "[WARN] 3000000000000003 Quest only reachable through a dependency loop",
                    "[WARN] 3000000000000004 Quest only reachable through a dependency loop");
            // Quest 3000000000000007's random reward names an existing table.
            assertFalse(out.contains("3000000000000007"), out);
        }

        @Test
        void imagesReportsUnloadedNamespaceAndMissingTexture() throws Exception {
            String out = lint("lint_images", "lint images");
            // Textures of minecraft and of this mod pass; an empty image and a colour have none.
            assertHas(out, "3 findings: 0 errors, 3 warnings",
                    "[WARN] 2000000000000001 Image othermod:textures/gui/banner.png uses namespace othermod of a mod"
                            + " that is not loaded [hover: chapters/art.snbt]");
            assertEquals(2, out.split("Image has no texture", -1).length - 1, out);
        }
    }

    @Test
    void exportAndScanBrokenQuestsWriteTheirFiles() throws Exception {
        Path dir = HostRun.gameDir("lint_structure");
        String out;
        try (HostRun.Server server = new HostRun.Server(dir)) {
            out = server.send(CMD + "lint export", "Written logs/misaquest_lint.csv")
                    .send(CMD + "scan_broken_quests", "Written logs/misaquest_broken.log").stop();
        }
        // Every category: the structure book's dependency loop counts too.
        assertHas(out, "9 findings: 5 errors, 4 warnings", "Written logs/misaquest_broken.log");
        List<String> csv = Files.readAllLines(dir.resolve("logs/misaquest_lint.csv"));
        String all = String.join("\n", csv);
        assertEquals("category,severity,file,line,objectId,message", csv.get(0), all);
        assertEquals(10, csv.size(), all);
        assertTrue(csv.contains("\"structure\",\"ERROR\",\"reward_tables/loot.snbt\",\"2\",\"5000000000000001\","
                + "\"Id 5000000000000001 already used at chapters/quests.snbt:17\""), all);
        assertTrue(csv.contains("\"structure\",\"WARN\",\"chapters/quests.snbt\",\"\",\"3000000000000002\","
                + "\"Quest has no tasks and no title\""), all);
        // scan_broken_quests writes the same report to the legacy log as to the lint log.
        String broken = Files.readString(dir.resolve("logs/misaquest_broken.log"));
        assertEquals(Files.readString(dir.resolve("logs/misaquest_lint.log")), broken);
        assertTrue(broken.contains("[ERROR] structure    reward_tables/loot.snbt:2 5000000000000001 Id 5000000000000001"), broken);
    }

    @Nested
    class Refusals {

        @Test
        void busyWhileARunIsGoing() throws Exception {
            // A generated book: 80 quests with 250 missing dependencies each keep the worker busy (a second or so).
            Path dir = Files.createTempDirectory("misaquest-busy");
            try {
                Path quests = Files.createDirectories(dir.resolve("config/ftbquests/quests/chapters")).getParent();
                Files.writeString(quests.resolve("data.snbt"), "{\n\ttitle: \"Big\"\n}\n");
                List<String> lines = new ArrayList<>(List.of("{", "\tid: \"2000000000000001\"", "\tquests: ["));
                for (int q = 0; q < 80; q++) {
                    lines.add("\t\t{");
                    lines.add("\t\t\tdependencies: [");
                    for (int d = 0; d < 250; d++) lines.add(String.format("\t\t\t\t\"%016X\"", 0x7000000000000000L + q * 250 + d));
                    lines.add("\t\t\t]");
                    lines.add(String.format("\t\t\tid: \"%016X\"", 0x3000000000000000L + q));
                    lines.add("\t\t}");
                }
                lines.addAll(List.of("\t]", "}"));
                Files.write(quests.resolve("chapters/big.snbt"), lines);

                String out;
                try (HostRun.Server server = new HostRun.Server(dir)) {
                    out = server.send(CMD + "lint dependencies", "Linting quests...")
                            .send(CMD + "lint", "A lint run is already going")
                            // The flag is cleared when the first run reports; then a new run starts.
                            .await(LOG).send(CMD + "lint parents", "No problems found").stop();
                }
                assertHas(out, "Linting quests...\nA lint run is already going\n",
                        "20000 findings: 20000 errors, 0 warnings", "No problems found (0 files");
            } finally {
                deleteTree(dir);
            }
        }

        @Test
        void noFolderWhenTheBookFolderIsRemoved() throws Exception {
            Path dir = HostRun.gameDir("lint_images");
            String out;
            try (HostRun.Server server = new HostRun.Server(dir)) {
                server.send(CMD + "lint", LOG);
                deleteTree(dir.resolve("config/ftbquests/quests"));
                out = server.send(CMD + "lint", "The quest folder was not found").stop();
            }
            assertHas(out, "3 findings: 0 errors, 3 warnings", LOG + "\nThe quest folder was not found\n");
        }

        @Test
        void notLoadedWithoutABookAndHiddenBelowOpLevelTwo() throws Exception {
            // No config/ftbquests/quests/data.snbt: the server starts without a quest book.
            String out;
            try (HostRun.Server server = new HostRun.Server(Files.createTempDirectory("misaquest-nobook"), "-Dhost.op_level=1")) {
                // The player sees the root command but not its subcommands; the console (op level 4) does.
                out = server.send("as Dev " + CMD + "lint", "tions lint<--[HERE]")
                        .send("as Dev " + CMD + "scan_broken_quests", "ken_quests<--[HERE]")
                        .send(CMD + "lint", "The quest book is not loaded").stop();
            }
            assertHas(out, "Unknown or incomplete command at position 33: tions lint<--[HERE]",
                    "Unknown or incomplete command at position 47: ken_quests<--[HERE]",
                    "The quest book is not loaded");
            assertFalse(out.contains("Linting quests..."), out);
        }
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
