package com.wellevo.misanthropyquestadditionsomg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

/**
 * JOBS.md A2, A3, B5 (op level), B6, C4, C5, F5, J1, J4, J5 on the client stand-in, with the
 * example book (640x360 window): chapter Getting Started (row at 40,64; its quests Punch a Tree,
 * A Place to Craft, Stone Age) and its subchapter Iron Tools, shown first (quest Smelt Some Iron
 * at 280,180). Top buttons: Settings at 631,30, Statistics at 631,49.
 */
class ClientTest {

    private static final String MOD = "misanthropyquestadditionsomg";
    private static final String CLIENT_TOML = "config/" + MOD + "-client.toml";
    private static final String PUNCH_A_TREE = "4D5E6F708192A3B4";

    /** A2, F5, J1: client mixins, the book and its top buttons, the settings and stats buttons, the mod list's config button. */
    @Test
    void startBookTopButtonsAndConfigScreen() throws Exception {
        Path dir = HostRun.gameDir("example");
        String out = HostRun.client(dir, "open", "frames 5", "dump",
                "click 631 49", "dump", "key ESCAPE",
                "click 631 30", "dump", "set navigation.enable_stats_button false", "accept", "dump",
                "modconfig " + MOD, "dump", "cancel");
        assertTrue(out.contains("QuestScreenMixin") && out.contains("OtherButtonsPanelTopMixin"), out);
        List<String> d = HostRun.dumps(out);
        assertTrue(d.get(0).startsWith("ScreenWrapper of QuestScreen"), d.get(0));
        for (String shown : List.of("\"Getting Started\"", "\"Smelt Some Iron\"", "\"Settings\"", "\"Statistics\"", "\"Back\"", "\"Forward\"")) {
            assertTrue(d.get(0).contains(shown), shown + " in " + d.get(0));
        }
        assertTrue(d.get(1).startsWith("ScreenWrapper of QuestStatsScreen"), d.get(1));
        assertTrue(d.get(2).startsWith("ScreenWrapper of EditConfigScreen \"Misanthropy's Quest Additions\""), d.get(2));
        assertTrue(d.get(2).contains("[navigation.enable_stats_button] = true"), d.get(2));
        // Accepted: saved to the client TOML and applied at once (the book comes back without Statistics).
        assertTrue(d.get(3).startsWith("ScreenWrapper of QuestScreen") && !d.get(3).contains("\"Statistics\""), d.get(3));
        assertTrue(Files.readString(dir.resolve(CLIENT_TOML)).contains("enable_stats_button = false"));
        assertTrue(d.get(4).startsWith("ScreenWrapper of EditConfigScreen") && d.get(4).contains("[navigation.enable_stats_button] = false"), d.get(4));
        // The shutdown hook wrote the client state.
        assertTrue(Files.exists(dir.resolve("config/" + MOD + "-client-state.json")));
    }

    /** A3: the client TOML edited while the client runs is read again. */
    @Test
    void configEditedWhileRunningIsReloaded() throws Exception {
        Path dir = HostRun.gameDir("example");
        Path toml = dir.resolve(CLIENT_TOML);
        Runnable edit = () -> {
            try {
                Files.writeString(toml, Files.readString(toml).replace("enable_stats_button = true", "enable_stats_button = false"));
                Thread.sleep(1500);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        String out = HostRun.client(dir, "open", "dump", edit, "key ESCAPE", "open", "dump");
        List<String> d = HostRun.dumps(out);
        assertTrue(d.get(0).contains("\"Statistics\""), d.get(0));
        assertFalse(d.get(1).contains("\"Statistics\""), d.get(1));
    }

    /** C4, C5: the mod's entries in the quest and chapter editors go to the server, into the SNBT, and come back after a restart. */
    @Test
    void questAndChapterEditorsSurviveRoundTripAndRestart() throws Exception {
        Path dir = HostRun.gameDir("example");
        HostRun.client(dir, "open", "edit on", "frames 2",
                "click 280 180 right", "menu Edit",
                "set misc.background minecraft:textures/block/stone.png",
                "set misc.details_background minecraft:textures/block/dirt.png", "accept",
                "click 40 64 right", "menu Edit",
                "set misc.completed_title All done", "set misc.locked_title Not yet",
                "set misc.completed_sound_volume 0.5", "set misc.canvas_background minecraft:textures/block/sand.png", "accept");
        String iron = Files.readString(dir.resolve("config/ftbquests/quests/chapters/iron_tools.snbt"));
        assertTrue(iron.contains("background: \"minecraft:textures/block/stone.png\"")
                && iron.contains("details_background: \"minecraft:textures/block/dirt.png\""), iron);
        String started = Files.readString(dir.resolve("config/ftbquests/quests/chapters/getting_started.snbt"));
        assertTrue(started.contains("All done") && started.contains("Not yet") && started.contains("textures/block/sand.png"), started);

        String out = HostRun.client(dir, "open", "edit on", "frames 2",
                "click 280 180 right", "menu Edit", "dump", "cancel", "click 40 64 right", "menu Edit", "dump", "cancel");
        List<String> d = HostRun.dumps(out);
        assertTrue(d.get(0).contains("[misc.background] = minecraft:textures/block/stone.png")
                && d.get(0).contains("[misc.details_background] = minecraft:textures/block/dirt.png"), d.get(0));
        assertTrue(d.get(1).contains("[misc.completed_title] = All done") && d.get(1).contains("[misc.locked_title] = Not yet")
                && d.get(1).contains("[misc.completed_sound_volume] = 0.5")
                && d.get(1).contains("[misc.canvas_background] = minecraft:textures/block/sand.png"), d.get(1));
    }

    /** J4: the client state file is written on close and read at the next start. */
    @Test
    void clientStateIsWrittenAndReadBack() throws Exception {
        Path dir = HostRun.gameDir("example");
        Path state = dir.resolve("config/" + MOD + "-client-state.json");
        // Filter buttons: Hide completed chapters at 10,37, Started chapters only at 46,37.
        HostRun.client(dir, "open", "frames 2", "click 10 37", "frames 1");
        assertTrue(Files.readString(state).contains("\"hide_completed_chapters\":true"), Files.readString(state));
        HostRun.client(dir, "open", "frames 2", "click 46 37", "frames 1");
        String json = Files.readString(state);
        assertTrue(json.contains("\"hide_completed_chapters\":true") && json.contains("\"only_started_chapters\":true"), json);
    }

    /** B6, B5: cleanup_images keeps referenced PNGs and deletes the others; below op level 2 the command is not there. */
    @Test
    void cleanupImagesOnTheIntegratedServer() throws Exception {
        Path dir = HostRun.gameDir("example");
        Path images = Files.createDirectories(dir.resolve("config/" + MOD + "/images"));
        for (String name : List.of("keep.png", "drop.png")) {
            ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", images.resolve(name).toFile());
        }
        String cleanup = "chat /misanthropys_quest_additions cleanup_images";
        String refused = HostRun.run(dir, "host.ClientMain", List.of("-Dhost.op_level=0"), cleanup);
        assertTrue(refused.contains("Unknown or incomplete command") && Files.exists(images.resolve("drop.png")), refused);

        String out = HostRun.client(dir, "open", "edit on", "frames 2", "click 280 180 right", "menu Edit",
                "set misc.background " + MOD + ":pasted/keep.png", "accept", cleanup, cleanup);
        assertTrue(out.contains("Deleted 1 unused images (0 KiB freed)") && out.contains("No unused pasted images"), out);
        assertTrue(Files.exists(images.resolve("keep.png")));
        assertFalse(Files.exists(images.resolve("drop.png")));
    }

    /**
     * J5: A Place to Craft is hidden until Punch a Tree is done. With cache_quest_visibility the
     * frame drawn in the same tick as the change still uses the cached answer, the next tick
     * shows the quest; without the cache it shows at once.
     */
    @Test
    void questVisibilityCache() throws Exception {
        for (boolean cache : new boolean[]{true, false}) {
            Path dir = HostRun.gameDir("example");
            Path chapter = dir.resolve("config/ftbquests/quests/chapters/getting_started.snbt");
            Files.writeString(chapter, Files.readString(chapter).replaceFirst("dependencies: \\[\"" + PUNCH_A_TREE + "\"]",
                    "$0\n\t\t\thide_until_deps_complete: true"));
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve(CLIENT_TOML), "[performance]\n\tcache_quest_visibility = " + cache + "\n");
            String out = HostRun.client(dir, "open", "click 40 64", "frames 2", "dump",
                    "chat /ftbquests change_progress Dev complete " + PUNCH_A_TREE, "dump", "frames 1", "dump");
            List<String> d = HostRun.dumps(out);
            assertFalse(d.get(0).contains("\"A Place to Craft\""), d.get(0));
            assertTrue(d.get(1).contains("\"A Place to Craft\"") != cache, d.get(1));
            assertTrue(d.get(2).contains("\"A Place to Craft\""), d.get(2));
        }
    }
}
