package com.wellevo.misanthropyquestadditionsomg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * JOBS.md I1 to I5, J2 and J3 on the client stand-in. Book "view": chapter Guide with quest Manual
 * (subtitle, details background, a description using every block and marker; tasks 6..01 oak
 * logs, 6..02 stick) and quest Target; chapter Extras with quest Bonus. A 900 px tall window
 * holds the whole description; Manual is opened by clicking its button.
 */
class QuestViewTest {

    private static final String TEAM_FILE = "world/ftbquests/380df991-f603-344c-a090-369bad2a924a.snbt";
    private static final List<String> TALL = List.of("-Dhost.gui_height=900");
    private static final String OPEN_MANUAL = "open\nframes 2\nclick 280 450\nframes 20";

    private static String run(Path dir, List<String> props, String script) throws Exception {
        return HostRun.run(dir, "host.ClientMain", props, script.split("\n"));
    }

    /** A record line as dump prints it. */
    private static String rec(String kind, String box, String colour, String text) {
        return String.format("%-8s %-22s #%s %s", kind, box, colour, text);
    }

    private static String text(int x, int y, String colour, String text) {
        return rec("text", "(" + x + "," + y + ")", colour, text);
    }

    @Test
    void descriptionBlocksDrawAndReactToClicksAndShiftO() throws Exception {
        String out = run(HostRun.gameDir("view"), TALL, OPEN_MANUAL + "\ndump draw"
                + "\nmove 200 257\nframes 1\nkey O shift\nframes 1\ndump"
                + "\nmove 465 145\nframes 1\nkey O shift\nframes 1\ndump"
                + "\nclick 200 670\nframes 10\ndump\nclick 180 318\nframes 1\ndump");
        List<String> d = HostRun.dumps(out);
        assertTrue(d.size() == 5, out);
        String a = d.get(0);
        // headings, & colour codes and inline code (with its chip)
        assertTrue(a.contains(text(177, 187, "FFFFFFFF", "Big Title")) && a.contains(text(177, 216, "FFF2F3F5", "Section"))
                && a.contains(text(177, 238, "FFB5BAC1", "Small Part")), a);
        assertTrue(a.contains(text(213, 254, "FF55FF55", "Green")) && a.contains(text(273, 254, "FFE3E5E8", "code"))
                && a.contains("#FF2B2D31"), a);
        // gap and progress bars, collapsed details, table with a right-aligned column, rules
        assertTrue(a.contains(text(314, 279, "FFFFFFFF", "0%")) && a.contains(text(314, 297, "FFFFFFFF", "0%")), a);
        assertTrue(a.contains("More info") && !a.contains("Hidden body line"), a);
        assertTrue(a.contains(text(180, 331, "FFFFFFFF", "Name")) && a.contains(text(237, 346, "FFFFFFFF", "16")), a);
        assertTrue(a.split("#FF6A6E78").length - 1 == 4, a);
        // callouts with their icons, lists, checklists, quotes, the hidden spoiler, a centred line
        for (String kind : List.of("Info", "Note", "Tip", "Success", "Warn", "Danger", "Error")) assertTrue(a.contains(kind + " callout"), a);
        for (String icon : List.of("info", "accept", "bell", "cancel")) assertTrue(a.contains("ftblibrary:textures/icons/" + icon + ".png"), a);
        assertTrue(a.contains(text(184, 526, "FFFFFFFF", "Bullet one")) && a.contains(text(192, 538, "FFFFFFFF", "Nested bullet"))
                && a.contains(text(177, 551, "FFB5BAC1", "1.")), a);
        assertTrue(a.contains("Open box") && a.contains(rec("blit", "(178,576)-(184,582)", "FFFFFFFF", "ftblibrary:textures/icons/accept.png"))
                && a.contains("Live task box"), a);
        assertTrue(a.contains(text(184, 604, "FFAAAAAA", "Quoted text")) && a.contains(text(179, 646, "FFAAAAAA", "Right quote")), a);
        assertTrue(a.contains(rec("fill", "(177,664)-(463,677)", "FF1E1F22", "")) && !a.contains("#FFFFFFFF Secret text"), a);
        assertTrue(a.contains(text(284, 682, "FFFFFFFF", "Centred line")), a);
        // Shift+O over a line centres that line; over no line, the whole description
        assertTrue(d.get(1).contains(text(242, 254, "FFFFFFFF", "Plain ")) && d.get(1).contains(text(177, 187, "FFFFFFFF", "Big Title")), d.get(1));
        assertTrue(d.get(2).contains(text(272, 187, "FFFFFFFF", "Big Title")) && d.get(2).contains(text(242, 254, "FFFFFFFF", "Plain ")), d.get(2));
        // a click reveals the spoiler, another opens the details
        assertTrue(d.get(3).contains("#FFFFFFFF Secret text") && !d.get(3).contains("Hidden body line"), d.get(3));
        assertTrue(d.get(4).contains("Hidden body line"), d.get(4));
    }

    /** I1: a task completed from chat while the view is open ticks its [TASK] box and fills the bar in the next dump. */
    @Test
    void liveTaskBoxAndProgressFollowAProgressChange() throws Exception {
        List<String> d = HostRun.dumps(run(HostRun.gameDir("view"), TALL, OPEN_MANUAL
                + "\ndump draw\nchat /ftbquests change_progress Dev complete 6000000000000002\ndump draw"));
        String ticked = rec("blit", "(178,588)-(184,594)", "FFFFFFFF", "ftblibrary:textures/icons/accept.png");
        assertTrue(!d.get(0).contains(ticked) && d.get(0).contains(text(314, 279, "FFFFFFFF", "0%")), d.get(0));
        assertTrue(d.get(1).contains(ticked) && d.get(1).contains(text(311, 279, "FFFFFFFF", "50%")), d.get(1));
    }

    @Test
    void inlineMarkersShowIconsTooltipsAndClick() throws Exception {
        String out = run(HostRun.gameDir("view"), TALL, OPEN_MANUAL + "\ndump draw"
                + "\nmove 222 700\ndump\nmove 264 700\ndump\nmove 228 717\ndump\nmove 342 717\ndump"
                + "\nmove 204 733\ndump\nmove 234 733\ndump\nmove 204 747\ndump\nmove 240 747\ndump\nmove 270 747\ndump"
                + "\nclick 204 733\nclick 234 733\nclick 204 747\nframes 1\ndump"
                + "\n" + OPEN_MANUAL + "\nclick 342 717\nframes 20\ndump");
        List<String> d = HostRun.dumps(out);
        assertTrue(d.size() == 12, out);
        // icons over the blank runs, labels (item count, task and quest titles, link, copy, cmd, hover, key, lang)
        assertTrue(d.get(0).contains(rec("item", "(201,695)-(213,707)", "FFFFFFFF", "minecraft:diamond"))
                && d.get(0).contains("minecraft:zombie") && d.get(0).contains(rec("item", "(207,712)-(219,724)", "FFFFFFFF", "minecraft:oak_log"))
                && d.get(0).contains(rec("item", "(321,712)-(333,724)", "FFFFFFFF", "minecraft:apple")), d.get(0));
        assertTrue(d.get(0).contains(text(219, 697, "FFAAAAAA", "×3")) && d.get(0).contains("Task    4x Oak Log goto    Target")
                && d.get(0).contains("Web Site SECRET") && d.get(0).contains("Run /help Word ") && d.get(0).contains(text(267, 744, "FFE3E5E8", "Space"))
                && d.get(0).contains(" Open Chat"), d.get(0));
        // tooltips, one marker each
        String[] tips = {"Diamond", "Zombie", "4x Oak Log", "Target", "https://example.com", "Click to copy: SECRET",
                "Click to put in chat: /help", "Tip text", "Jump"};
        for (int i = 0; i < tips.length; i++) {
            String dump = d.get(i + 1);
            String last = dump.substring(dump.lastIndexOf("\ntext ") + 1).trim();
            assertTrue(last.endsWith("#FFFFFFFF " + tips[i]), tips[i] + " in\n" + dump);
        }
        // link and copy reach the screen's click handler; cmd opens the chat with the command
        assertTrue(out.contains("[open url] https://example.com"), out);
        assertTrue(out.contains("clipboard") && out.contains("] SECRET"), out);
        assertTrue(d.get(10).contains("/help_"), d.get(10));
        // a quest marker opens that quest
        assertTrue(d.get(11).contains("The linked quest.") && !d.get(11).contains("Big Title"), d.get(11));
    }

    @Test
    void rightClickInEditModeEditsThatLine() throws Exception {
        String out = run(HostRun.gameDir("view"), TALL, OPEN_MANUAL + "\nclick 200 257 right\nframes 1\ndump"
                + "\nedit on\nclick 200 257 right\nframes 1\ndump\nmenu Edit\nframes 1\ndump draw");
        List<String> d = HostRun.dumps(out);
        assertTrue(d.size() == 3, out);
        assertFalse(d.get(0).contains("context menu:"), d.get(0));
        assertTrue(d.get(1).contains("context menu:\n  Edit"), d.get(1));
        // the description editor, its cursor at the start of line 3 ("Plain &aGreen&r ...")
        assertTrue(d.get(2).startsWith("ScreenWrapper of MultilineTextEditorScreen \"Description\"")
                && d.get(2).contains("Plain &aGreen&r and `code` words") && d.get(2).contains(rec("fill", "(4,51)-(5,61)", "FFFFFFFF", "")), d.get(2));
    }

    @Test
    void disableQuestSubtitleHidesIt() throws Exception {
        Path dir = HostRun.gameDir("view");
        String shown = run(dir, TALL, OPEN_MANUAL + "\ndump");
        Files.writeString(dir.resolve("config/misanthropyquestadditionsomg-client.toml"),
                "[quest_description]\n\tdisable_quest_subtitle = true\n");
        String hidden = run(dir, TALL, OPEN_MANUAL + "\ndump");
        assertTrue(shown.contains("QuestDescriptionField @174,158 78x10 \"Read me first\"")
                && shown.contains(text(174, 158, "FFAAAAAA", "Read me first")), shown);
        assertTrue(!hidden.contains("Read me first") && !hidden.contains("QuestDescriptionField"), hidden);
    }

    @Test
    void detailsBackgroundIsDrawnOverThePanel() throws Exception {
        String out = run(HostRun.gameDir("view"), List.of(), "open\nframes 2\nclick 280 180\nframes 20\ndump draw");
        String panel = rec("fill", "(170,10)-(470,350)", "FF434C5E", "");
        String image = rec("blit", "(170,10)-(470,350)", "FFFFFFFF", "minecraft:textures/gui/manual_bg.png");
        assertTrue(out.contains("modal: ViewQuestPanel @170,10 300x340") && out.indexOf(panel) >= 0
                && out.indexOf(image) > out.indexOf(panel), out);
    }

    @Test
    void statsScreenShowsProgressAndOpensChapters() throws Exception {
        Path dir = HostRun.gameDir("view");
        long t = System.currentTimeMillis() - 3 * 3_600_000L - 60_000L;
        Files.createDirectories(dir.resolve("world/ftbquests"));
        Files.writeString(dir.resolve(TEAM_FILE), "{ completed: { 4000000000000002: " + t + "L, 5000000000000003: " + t
                + "L, 6000000000000004: " + t + "L } }\n");
        String out = run(dir, List.of(), "open\nframes 2\nchat /ftbquests change_progress Dev complete 5000000000000002"
                + "\nclick 630 50\nframes 1\ndump draw\nclick 200 213\nframes 2\ndump");
        List<String> d = HostRun.dumps(out);
        assertTrue(d.size() == 2 && d.get(0).startsWith("ScreenWrapper of QuestStatsScreen"), out);
        // 2 of 3 quests: the bar is 66% of 336 px; counts; chapter rows; recent completions with their age
        assertTrue(d.get(0).contains(rec("fill", "(152,150)-(373,155)", "FF56FF56", "")), d.get(0));
        assertTrue(d.get(0).contains(text(283, 159, "FFFFFFFF", "2 / 3")) && d.get(0).contains(text(458, 159, "FFFFFFFF", "2 / 4"))
                && d.get(0).contains(text(283, 169, "FFFFFFFF", "1 / 2")) && d.get(0).contains(text(482, 169, "FFFFFFFF", "0")), d.get(0));
        assertTrue(d.get(0).contains(text(167, 200, "FFFFFFFF", "Guide")) && d.get(0).contains(text(268, 200, "FF999999", "1/2"))
                && d.get(0).contains(text(167, 213, "FFFFFFFF", "Extras")) && d.get(0).contains(text(268, 213, "FF999999", "1/1")), d.get(0));
        assertTrue(d.get(0).contains(text(342, 200, "FFFFFFFF", "Target")) && d.get(0).contains(text(431, 200, "FF999999", "just now"))
                && d.get(0).contains(text(342, 213, "FFFFFFFF", "Bonus")) && d.get(0).contains(text(437, 213, "FF999999", "3 h ago")), d.get(0));
        // a chapter row opens its chapter
        assertTrue(d.get(1).startsWith("ScreenWrapper of QuestScreen") && d.get(1).contains("QuestButton @308,168 24x24 \"Bonus\""), d.get(1));

        // without team data (a progress change that never reaches the client's copy)
        String none = run(HostRun.gameDir("view"), List.of("-Dhost.team_data=false"), "open\nframes 2"
                + "\nchat /ftbquests change_progress Dev complete 5000000000000002\nclick 630 50\ndump");
        assertTrue(none.contains(text(272, 179, "FF999999", "No team data yet")) && !none.contains("Recently completed"), none);
    }

    @Test
    void keyReferencePopupUsesTheModLayout() throws Exception {
        String out = run(HostRun.gameDir("view"), List.of(), "open\nframes 2\nkey F1\nframes 1\ndump");
        // sized to the two columns, no title; keys right-aligned before a 10 px gap, headings in the description column
        assertTrue(out.contains("KeyReferenceScreen @40,144 560x72"), out);
        assertTrue(out.contains(text(118, 149, "FFFFFFFF", "Quest screen keys")) && out.contains(text(88, 161, "FFFFFFFF", "Tab"))
                && out.contains(text(118, 161, "FFFFFFFF", "Show or hide the chapter list"))
                && out.contains(text(46, 201, "FFFFFFFF", "Mouse drag")), out);
    }
}
