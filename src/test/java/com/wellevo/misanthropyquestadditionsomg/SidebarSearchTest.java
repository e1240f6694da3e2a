package com.wellevo.misanthropyquestadditionsomg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * JOBS.md D1 to D9, E1 to E4 and the completed / locked titles of C6, on the client's dump.
 * Book "sidebar": Mining (completed title and subtitle, completed icon, sidebar background;
 * quest Iron Pick, tag tools, reward), Farming (Wheat, reward), Ores (child of Mining: Copper
 * with two tasks, Gold tagged shiny after Copper), Deep Ores (child of Ores, locked title
 * "Sealed Depths": Diamond after Gold) and Fishing (empty).
 */
class SidebarSearchTest {

    private static final String IRON_PICK = "2000000000000001";
    private static final String WHEAT = "2000000000000004";
    private static final String COPPER_INGOT_TASK = "3000000000000002";
    private static final String GOLD = "2000000000000003";
    private static final String ALL = "[Mining, Ores, Sealed Depths, Farming, Fishing]";
    private static final String FOLDED = "[Mining, Farming, Fishing]";
    private static final Pattern ROW = Pattern.compile("ChapterPanel\\$ChapterButton @(-?\\d+),(-?\\d+) (\\d+)x(\\d+) \"([^\"]*)\"");
    /** The search box is the panel's only 18-high widget. */
    private static final Pattern SEARCH_BOX = Pattern.compile("ChapterPanel\\$Anonymous\\$\\w+ @(-?\\d+),(-?\\d+) \\d+x18");

    private static String complete(String id) {
        return "chat /ftbquests change_progress Dev complete " + id;
    }

    /** Several script lines sent at once (keys that print nothing need not wait for quiet). */
    private static String lines(String... lines) {
        return String.join("\n", lines);
    }

    private static String backspaces(int n) {
        return String.join("\n", java.util.Collections.nCopies(n, "key backspace"));
    }

    private static String client(Path dir, List<String> properties, Object... lines) throws Exception {
        return HostRun.run(dir, "host.ClientMain", properties, lines);
    }

    /** The chapter rows of a dump, top to bottom. */
    private static String rows(String dump) {
        List<String> titles = new ArrayList<>();
        Matcher m = ROW.matcher(dump);
        while (m.find()) titles.add(m.group(5));
        return titles.toString();
    }

    /** A row's x, y, width and height. */
    private static int[] row(String dump, String title) {
        Matcher m = ROW.matcher(dump);
        while (m.find()) {
            if (m.group(5).equals(title)) {
                return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                        Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
            }
        }
        throw new AssertionError("no row " + title + " in\n" + dump);
    }

    private static int panelX(String dump) {
        Matcher m = Pattern.compile("ChapterPanel @(-?\\d+),").matcher(dump);
        assertTrue(m.find(), dump);
        return Integer.parseInt(m.group(1));
    }

    /** A quest button's position, checked to be panned near the map's middle (308,168 for a 640x360 window). */
    private static int[] nearMiddle(String dump, String quest) {
        Matcher m = Pattern.compile("QuestButton @(-?\\d+),(-?\\d+) 24x24 \"" + quest + "\"").matcher(dump);
        assertTrue(m.find(), dump);
        int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
        assertTrue(Math.abs(x - 308) <= 20 && Math.abs(y - 168) <= 20, quest + " not panned to\n" + dump);
        return new int[]{x, y};
    }

    private static boolean has(String dump, String regex) {
        return Pattern.compile(regex, Pattern.MULTILINE).matcher(dump).find();
    }

    @Test
    void subchaptersSitIndentedUnderTheirParentAndTheArrowStateIsKept() throws Exception {
        Path dir = HostRun.gameDir("sidebar");
        List<String> d = HostRun.dumps(HostRun.client(dir, "open", "frames 20", "dump draw",
                "click 4 54", "move 400 300", "frames 20", "dump draw"));
        // Collapsed at first (auto_expand_chapter_tree off): Mining has a right arrow, Ores is hidden.
        assertEquals(FOLDED, rows(d.get(0)), d.get(0));
        assertTrue(has(d.get(0), "^blit +\\(2,51\\)-\\(7,56\\) .* ftblibrary:textures/icons/right.png"), d.get(0));
        // The arrow click opens the tree: Ores right under Mining, smaller, indented, a guide line.
        String open = d.get(1);
        assertEquals("[Mining, Ores, Farming, Fishing]", rows(open), open);
        assertEquals(14, row(open, "Mining")[3]);
        assertEquals(12, row(open, "Ores")[3]);
        assertTrue(has(open, "^blit +\\(2,51\\)-\\(7,56\\) .* ftblibrary:textures/icons/down.png"), open);
        assertTrue(has(open, "^text +\\(23,50\\) .* Mining$") && has(open, "^text +\\(33,64\\) .* Ores$"), open);
        assertTrue(has(open, "^fill +\\(6,61\\)-\\(7,67\\) +#23FFFFFF"), open);
        // The click opened the tree only: Mining stays the selected chapter.
        assertTrue(open.contains("QuestButton @308,168 24x24 \"Iron Pick\""), open);
        // The state is written to the client state file and read at the next start.
        String state = Files.readString(dir.resolve("config/misanthropyquestadditionsomg-client-state.json"));
        assertTrue(state.contains("\"expanded_chapters\":[" + Long.parseLong("1000000000000001", 16) + "]"), state);
        List<String> again = HostRun.dumps(HostRun.client(dir, "open", "frames 20", "dump"));
        assertEquals("[Mining, Ores, Farming, Fishing]", rows(again.get(0)), again.get(0));
    }

    @Test
    void expandAllAndCollapseAllFromKeysAndHeaderButtons() throws Exception {
        List<String> d = HostRun.dumps(HostRun.client(HostRun.gameDir("sidebar"), "open",
                lines("key kp_add", "frames 20", "dump"), lines("key minus", "frames 20", "dump"),
                lines("key equal", "frames 20", "dump"), lines("key kp_subtract", "frames 20", "dump"),
                lines("click 82 37", "frames 20", "dump"), lines("click 64 37", "frames 20", "dump")));
        List<String> seen = new ArrayList<>();
        for (String dump : d) seen.add(rows(dump));
        assertEquals(List.of(ALL, FOLDED, ALL, FOLDED, ALL, FOLDED), seen, String.join("\n", d));
    }

    @Test
    void filterButtonsHideCompletedKeepUnclaimedOrStartedAndAreSaved() throws Exception {
        // Farming done (its bread unclaimed), Ores started; Mining stays selected, so always shown.
        Path dir = HostRun.gameDir("sidebar");
        List<String> d = HostRun.dumps(HostRun.client(dir, "open", complete(WHEAT), complete(COPPER_INGOT_TASK),
                lines("key kp_add", "frames 20", "dump"),
                lines("click 10 37", "frames 20", "dump"),
                lines("click 10 37", "click 28 37", "frames 20", "dump"),
                lines("click 28 37", "click 46 37", "frames 20", "dump")));
        assertEquals(ALL, rows(d.get(0)), d.get(0));
        assertEquals("[Mining, Ores, Sealed Depths, Fishing]", rows(d.get(1)), d.get(1));
        assertTrue(d.get(1).contains("Hide completed chapters") && has(d.get(1), "#FF55FF55 On$"), d.get(1));
        assertEquals("[Mining, Farming]", rows(d.get(2)), d.get(2));
        assertEquals("[Mining, Ores, Farming]", rows(d.get(3)), d.get(3));
        String state = Files.readString(dir.resolve("config/misanthropyquestadditionsomg-client-state.json"));
        assertTrue(state.contains("\"hide_completed_chapters\":false,\"only_unclaimed_rewards\":false,\"only_started_chapters\":true"), state);
    }

    @Test
    void dragReparentsInEditModeRefusesALoopAndEmptySpaceClearsTheParent() throws Exception {
        Path dir = HostRun.gameDir("sidebar");
        Path farming = dir.resolve("config/ftbquests/quests/chapters/farming.snbt");
        Path mining = dir.resolve("config/ftbquests/quests/chapters/mining.snbt");
        // Farming onto Ores, then Mining onto its own child Ores.
        String out = HostRun.client(dir, "open", "edit on", lines("key kp_add", "frames 20"),
                lines("drag 30 91 40 66", "frames 20", "dump"), lines("drag 30 54 40 66", "frames 20", "dump"));
        List<String> d = HostRun.dumps(out);
        assertEquals("[Mining, Ores, Farming, Sealed Depths, Fishing]", rows(d.get(0)), d.get(0));
        assertEquals(12, row(d.get(0), "Farming")[3]);
        assertEquals(rows(d.get(0)), rows(d.get(1)), d.get(1));
        // One edit reached the server and was saved; the refused loop sent none.
        assertEquals(1, out.split(Pattern.quote("Wrote config/ftbquests/quests/chapters/farming.snbt"), -1).length - 1, out);
        assertTrue(Files.readString(farming).contains("parent: \"1000000000000002\""), out);
        assertFalse(Files.readString(mining).contains("parent:"), out);

        // Next start: the book keeps the tree; Farming dropped on empty space is a top chapter again.
        out = HostRun.client(dir, "open", "edit on", lines("key kp_add", "frames 20", "dump"),
                lines("drag 30 79 50 300", "frames 20", "dump"));
        d = HostRun.dumps(out);
        assertEquals("[Mining, Ores, Farming, Sealed Depths, Fishing]", rows(d.get(0)), d.get(0));
        assertEquals(ALL, rows(d.get(1)), d.get(1));
        assertFalse(Files.readString(farming).contains("parent:"), out);
    }

    @Test
    void rowsDrawProgressIconsTitlesTooltipBackgroundAndSearchUnderline() throws Exception {
        List<String> d = HostRun.dumps(HostRun.client(HostRun.gameDir("sidebar"), "open",
                complete(IRON_PICK), complete(COPPER_INGOT_TASK),
                lines("key kp_add", "move 10 54", "frames 20", "dump draw"),
                lines("click 30 91", "frames 20", "dump draw"),
                lines("click 50 12", "type ore", "frames 20", "dump draw")));
        String done = d.get(0);
        // Mining complete: its completed title in green, the completed icon, a full green bar, the
        // unclaimed-reward alert, and the completed subtitle under the hovered row's tooltip.
        assertEquals("[Mining Mastered, Ores, Sealed Depths, Farming, Fishing]", rows(done), done);
        assertTrue(has(done, "^item +\\(\\d+,48\\)-\\(\\d+,60\\) .* minecraft:diamond$"), done);
        assertTrue(has(done, "^text +\\(\\d+,50\\) +#FF55FF55 Mining Mastered$"), done);
        int w = row(done, "Mining Mastered")[2];
        assertTrue(has(done, "^fill +\\(1,60\\)-\\(" + (w - 1) + ",61\\) +#DC55FF55"), done);
        assertTrue(has(done, "^blit +\\(\\d+,50\\)-\\(\\d+,58\\) .* ftbquests:textures/gui/alert.png"), done);
        assertTrue(has(done, "^text +\\(\\d+,\\d+\\) +#FFAAAAAA All dug up$"), done);
        // Ores a quarter done: a blue title and a quarter bar; Deep Ores locked shows its locked
        // title; the empty Fishing gets the close icon.
        assertTrue(has(done, "^text +\\(33,64\\) +#FF5555FF Ores$"), done);
        assertTrue(has(done, "^fill +\\(1,72\\)-\\(" + (1 + (w - 2) / 4) + ",73\\) +#DC5555FF"), done);
        assertTrue(has(done, "^text +\\(36,76\\) .* Sealed Depths$"), done);
        assertTrue(has(done, "^blit +\\(\\d+,102\\)-\\(\\d+,110\\) .* ftbquests:textures/gui/close.png"), done);
        // Mining's sidebar background is drawn while it is selected, not once Farming is.
        String background = "misanthropyquestadditionsomg:textures/gui/mining_sidebar.png";
        assertTrue(has(done, "^blit +\\(0,0\\)-\\(" + w + ",360\\) .* " + background), done);
        assertTrue(d.get(1).contains("QuestButton @308,168 24x24 \"Wheat\"") && !d.get(1).contains(background), d.get(1));
        // Searching "ore" underlines "Ore" in Ores' title (0.85 scale of the child row).
        assertEquals("[Mining Mastered, Ores, Sealed Depths]", rows(d.get(2)), d.get(2));
        assertTrue(has(d.get(2), "^fill +\\(33,70\\)-\\(48,71\\) +#AFFFFFFF"), d.get(2));

        // With chapter_progress_text on, the percentages are drawn right-aligned.
        Path dir = HostRun.gameDir("sidebar");
        Files.writeString(dir.resolve("config/misanthropyquestadditionsomg-client.toml"), "[visuals]\n\tchapter_progress_text = true\n");
        String text = HostRun.dumps(HostRun.client(dir, "open", complete(IRON_PICK), complete(COPPER_INGOT_TASK),
                lines("key kp_add", "frames 20", "dump"))).get(0);
        assertTrue(has(text, "#96FFFFFF 100%$") && has(text, "#96FFFFFF 25%$") && has(text, "#96FFFFFF 0%$"), text);
    }

    /** C6: a change from chat retitles the open sidebar's rows at once, with no rebuild by hand. */
    @Test
    void completedAndLockedTitlesFollowAProgressChangeAtOnce() throws Exception {
        List<String> d = HostRun.dumps(HostRun.client(HostRun.gameDir("sidebar"), "open",
                lines("key kp_add", "frames 20", "dump"), lines(complete(IRON_PICK), complete(GOLD), "dump")));
        assertEquals(ALL, rows(d.get(0)), d.get(0));
        // Mining's last quest done: its completed title; Gold done: Deep Ores is open, so its own title.
        assertEquals("[Mining Mastered, Ores, Deep Ores, Farming, Fishing]", rows(d.get(1)), d.get(1));
    }

    @Test
    void sidebarSlidesRowsEaseAndTheWheelScrollsSmoothly() throws Exception {
        // Unpinned (the host's setting), in a window 80 high so the open tree scrolls.
        List<String> d = HostRun.dumps(client(HostRun.gameDir("sidebar"),
                List.of("-Dhost.sidebar_pinned=false", "-Dhost.gui_height=80"), "open",
                lines("frames 5", "dump"), lines("key tab", "frames 1", "dump"), lines("frames 20", "dump"),
                lines("key kp_add", "frames 1", "dump"), lines("frames 20", "dump"),
                lines("scroll 50 60 -1", "frames 1", "dump"), lines("frames 20", "dump")));
        // Folded away, then sliding in over frames.
        assertEquals(-100, panelX(d.get(0)), d.get(0));
        int mid = panelX(d.get(1));
        assertTrue(-100 < mid && mid < 0, d.get(1));
        assertEquals(0, panelX(d.get(2)), d.get(2));
        // Newly shown rows ease down from under their parent.
        int oresY = row(d.get(3), "Ores")[1];
        assertTrue(47 < oresY && oresY < 61, d.get(3));
        assertEquals(61, row(d.get(4), "Ores")[1], d.get(4));
        // A wheel notch scrolls to the end (33) over a few frames.
        int miningY = row(d.get(5), "Mining")[1];
        assertTrue(14 < miningY && miningY < 47, d.get(5));
        assertEquals(14, row(d.get(6), "Mining")[1], d.get(6));
    }

    @Test
    void searchHeaderPinnedAtTopOrBottomOrScrollingAway() throws Exception {
        // pin_search_bar on (default): while the list scrolls, the box stays at the top and only
        // rows below the header (y 47 on) are drawn.
        List<String> top = HostRun.dumps(client(HostRun.gameDir("sidebar"), List.of("-Dhost.gui_height=80"), "open",
                lines("key kp_add", "frames 20", "scroll 50 60 -1", "frames 20", "dump")));
        Matcher box = SEARCH_BOX.matcher(top.get(0));
        assertTrue(box.find() && box.group(2).equals("4"), top.get(0));
        assertEquals(14, row(top.get(0), "Mining")[1], top.get(0));
        assertFalse(has(top.get(0), "^text .* (Mining|Ores)$"), top.get(0));
        assertTrue(has(top.get(0), "^text +\\(\\d+,55\\) .* Farming$"), top.get(0));

        // Unpinned, the box scrolls away with the rows.
        Path dir = HostRun.gameDir("sidebar");
        Files.writeString(dir.resolve("config/misanthropyquestadditionsomg-client.toml"), "[search]\n\tpin_search_bar = false\n");
        String away = HostRun.dumps(client(dir, List.of("-Dhost.gui_height=80"), "open",
                lines("key kp_add", "frames 20", "scroll 50 60 -1", "frames 20", "dump"))).get(0);
        box = SEARCH_BOX.matcher(away);
        assertTrue(box.find() && box.group(2).equals("-29"), away);
        assertTrue(has(away, "^text +\\(23,17\\) .* Mining$"), away);

        // At the bottom: the box sits at the panel's foot, the filter row on top, rows under it.
        dir = HostRun.gameDir("sidebar");
        Files.writeString(dir.resolve("config/misanthropyquestadditionsomg-client.toml"), "[search]\n\tsearch_bar_alignment = \"BOTTOM\"\n");
        String bottom = HostRun.dumps(HostRun.client(dir, "open", "frames 20", "dump")).get(0);
        box = SEARCH_BOX.matcher(bottom);
        assertTrue(box.find() && box.group(2).equals("338"), bottom);
        assertEquals(19, row(bottom, "Mining")[1], bottom);
        assertTrue(bottom.contains("@3,2 15x15 \"Hide completed chapters\""), bottom);
        assertEquals(1, bottom.split("#BottomSearchSpacer", -1).length - 1, bottom);
    }

    @Test
    void queryLanguageKeepsMatchingChaptersAndCountsMatches() throws Exception {
        // Iron Pick done with its reward unclaimed, Copper started.
        String[][] cases = {
                {"copper", "[Mining Mastered, Ores]", "0/1"},               // task title and description
                {"\"raw copper\"", "[Mining Mastered, Ores]", "0/1"},       // phrase (description, task)
                {"#shiny", "[Mining Mastered, Ores]", "0/1"},               // tag of Gold
                {"@farm", "[Farming]", "0/1"},                     // chapter title
                {"item:wheat", "[Farming]", "0/1"},                // item task
                {"!done", "[Mining Mastered]", "0/1"},
                {"!todo", "[Mining Mastered, Ores, Sealed Depths, Farming]", "0/4"},
                {"!started", "[Mining Mastered, Ores]", "0/1"},
                {"!new", "[Farming]", "0/1"},                      // Wheat: nothing before it, not begun
                {"!locked", "[Mining Mastered, Ores, Sealed Depths]", "0/2"},
                {"!unclaimed", "[Mining Mastered]", "0/1"},
                {"tools !done", "[Mining Mastered]", "0/1"},                // word in a tag, with a state
                {"zzz", "[]", "0/0"},
        };
        List<Object> script = new ArrayList<>(List.of("open", complete(IRON_PICK), complete(COPPER_INGOT_TASK),
                "click 50 12"));
        for (String[] c : cases) {
            script.add(lines("type " + c[0], "frames 5", "dump"));
            script.add(backspaces(c[0].length()));
        }
        List<String> d = HostRun.dumps(HostRun.client(HostRun.gameDir("sidebar"), script.toArray()));
        for (int i = 0; i < cases.length; i++) {
            String dump = d.get(i);
            assertEquals(cases[i][1], rows(dump), cases[i][0] + "\n" + dump);
            String colour = cases[i][2].equals("0/0") ? "#DCFF5555" : "#6EFFFFFF";
            assertTrue(has(dump, "^text +\\(\\d+,9\\) +" + colour + " " + cases[i][2] + "$"), cases[i][0] + "\n" + dump);
        }
    }

    @Test
    void ctrlFOpensTheSidebarAndEnterStepsThroughMatchesWithTheRing() throws Exception {
        List<String> d = HostRun.dumps(client(HostRun.gameDir("sidebar"), List.of("-Dhost.sidebar_pinned=false"), "open", complete(IRON_PICK),
                lines("frames 5", "dump"),
                lines("key f ctrl", "frames 20", "type !todo", "frames 5", "dump"),
                lines("key enter", "frames 20", "dump draw"),
                lines("key enter", "key enter", "frames 20", "dump draw"),
                lines("key enter shift", "frames 20", "dump")));
        // Ctrl+F slides the folded sidebar in with the box focused: the typed query is in it (the
        // panel is as wide as Mining's completed title).
        assertEquals(-133, panelX(d.get(0)), d.get(0));
        assertEquals(0, panelX(d.get(1)), d.get(1));
        assertTrue(has(d.get(1), "^text +\\(8,9\\) .* !todo$") && has(d.get(1), " 0/4$"), d.get(1));
        // Enter: the first match (Wheat) is selected, its chapter shown, the ring drawn around it.
        String first = d.get(2);
        assertTrue(has(first, " 1/4$") && first.contains("QuestButton @308,168 24x24 \"Wheat\""), first);
        assertTrue(has(first, "^fill +\\(306,166\\)-\\(334,167\\) +#\\w\\w38BDF8"), first);
        // Twice more: Copper, then Gold in Ores, with the map panned to Gold (near the middle; the
        // chapter alone shows Gold at 548,328), both ringed.
        String third = d.get(3);
        assertTrue(has(third, " 3/4$"), third);
        int[] gold = nearMiddle(third, "Gold");
        assertTrue(has(third, "^fill +\\(" + (gold[0] - 2) + "," + (gold[1] - 2) + "\\)-\\(" + (gold[0] + 26) + ","
                + (gold[1] - 1) + "\\) +#\\w\\w38BDF8"), third);
        assertTrue(third.contains("\"Copper\""), third);
        // Shift+Enter steps back to Copper.
        assertTrue(has(d.get(4), " 2/4$"), d.get(4));
        nearMiddle(d.get(4), "Copper");
    }
}
