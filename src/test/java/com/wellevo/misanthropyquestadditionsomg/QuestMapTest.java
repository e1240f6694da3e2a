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
 * JOBS.md F1 to F4, G1 to G6 and J6 on the client's dump, book "map" (640x360 window). Chapter Map
 * (canvas background dirt) as first shown, quest centres: Alpha 140,60 (done, reward unclaimed),
 * Beta 260,60 (done, reward claimed), Gamma 380,100 (one of two tasks done), Delta 260,180 (ready,
 * new, background stone), Epsilon 500,60 (after Gamma, line hidden), Zeta 500,180 (after Delta,
 * line hidden until hovered), Eta 380,300 (after Delta); guide points at 340,280 (on Delta-Eta)
 * and 500,300 (on no shown line). Chapter Wide (row at 30,68): Here-There, Mid-Mid2, Far-Farther,
 * only the middle pair on screen. Opening a quest centres it at 320,180.
 */
class QuestMapTest {

    private static final String TOML = "config/misanthropyquestadditionsomg-client.toml";
    private static final Pattern VIEWED = Pattern.compile("modal: ViewQuestPanel [^\n]*\n  TextField [^\n]*\"(\\w+)\"");

    /** The book in a fresh game directory, with the client settings given as TOML. */
    private static Path dir(String toml) throws Exception {
        Path dir = HostRun.gameDir("map");
        if (!toml.isEmpty()) Files.writeString(dir.resolve(TOML), toml);
        return dir;
    }

    /** Several script lines sent at once. */
    private static String lines(String... lines) {
        return String.join("\n", lines);
    }

    /** The quest shown in the quest view, or "none". */
    private static String viewed(String dump) {
        Matcher m = VIEWED.matcher(dump);
        return m.find() ? m.group(1) : "none";
    }

    /** A quest button's x, y and size from the widget tree. */
    private static int[] button(String dump, String title) {
        Matcher m = Pattern.compile("QuestButton @(-?\\d+),(-?\\d+) (\\d+)x\\d+ \"" + title + "\"").matcher(dump);
        assertTrue(m.find(), title + " in " + dump);
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** F1: Backspace, Alt+Left/Right, mouse back/forward and the top buttons step through viewed quests; tooltips name the target. */
    @Test
    void historyBackAndForward() throws Exception {
        String out = HostRun.client(dir(""), "open",
                lines("frames 14", "click 140 60", "frames 8", "key ESCAPE", "frames 6"),
                lines("click 440 180", "frames 8", "key ESCAPE", "frames 6", "move 630 68", "frames 1"), "dump",
                lines("key BACKSPACE", "frames 8"), "dump",
                lines("key RIGHT alt", "frames 8"), "dump",
                lines("key LEFT alt", "frames 8"), "dump",
                lines("click 5 5 next", "frames 8"), "dump",
                lines("click 5 5 back", "frames 8"), "dump",
                lines("key ESCAPE", "frames 6", "click 630 87", "frames 8"), "dump",
                lines("key ESCAPE", "frames 6", "move 630 87", "frames 1"), "dump");
        List<String> d = HostRun.dumps(out);
        assertEquals("none", viewed(d.get(0)), d.get(0));
        assertTrue(d.get(0).contains("#FFFFFFFF Back\n") && d.get(0).contains("#FF55FFFF Alpha\n")
                && d.get(0).contains("Backspace, Alt+Left or mouse back"), d.get(0));
        List<String> seen = new ArrayList<>();
        for (int i = 1; i <= 6; i++) seen.add(viewed(d.get(i)));
        assertEquals(List.of("Alpha", "Beta", "Alpha", "Beta", "Alpha", "Beta"), seen, out);
        assertTrue(d.get(7).contains("#FFFFFFFF Forward\n") && d.get(7).contains("No later quest"), d.get(7));
    }

    /** F2: the minimap's box, dots by quest state and viewport; a click on a dot brings that quest to the middle. */
    @Test
    void minimap() throws Exception {
        String out = HostRun.client(dir("[navigation]\n\tenable_minimap = true\n"), "open",
                "frames 14", "dump draw", lines("click 578 301", "frames 20"), "dump draw");
        List<String> d = HostRun.dumps(out);
        String map = d.get(0);
        assertTrue(map.contains("fill     (522,242)-(632,352)    #9D000000"), map);
        // Dots 3x3 in the theme's state colours at 75% opacity: done, started, ready, locked.
        assertEquals(2, count(map, "#BF56FF56 \n"), map);
        assertEquals(1, count(map, "#BF00FFFF \n"), map);
        assertEquals(1, count(map, "#BFFFFFFF \n") - 4, map); // the viewport box is four white edges
        assertEquals(3, count(map, "#BF7F7F7F \n"), map);
        assertTrue(map.contains("fill     (577,300)-(580,303)    #BF7F7F7F"), map);
        int[] eta = button(d.get(1), "Eta");
        assertTrue(Math.abs(eta[0] + 12 - 320) < 30 && Math.abs(eta[1] + 12 - 180) < 30, d.get(1));
    }

    /** F2 on chapter Wide: the dots of the quests on screen lie inside the viewport box, the others outside, before and after the minimap pans the map. */
    @Test
    void minimapViewportHoldsTheDotsOfTheQuestsOnScreen() throws Exception {
        List<String> d = HostRun.dumps(HostRun.client(dir("[navigation]\n\tenable_minimap = true\n"), "open",
                lines("frames 14", "click 30 68", "frames 2"), "dump draw", lines("click 566 297", "frames 20"), "dump draw"));
        List<List<String>> shown = List.of(List.of("Mid", "Mid2"), List.of("Here", "There"));
        List<String> quests = List.of("Here", "There", "Mid", "Mid2", "Far", "Farther");
        for (int i = 0; i < d.size(); i++) {
            // Dots are the 3x3 fills, in the quests' order; the box's top edge is the first wider white one.
            Matcher fill = Pattern.compile("fill     \\((\\d+),(\\d+)\\)-\\((\\d+),(\\d+)\\) +#BF(\\w{6})").matcher(d.get(i));
            List<Integer> dots = new ArrayList<>();
            int boxLeft = -1, boxRight = -1;
            while (fill.find()) {
                int x1 = Integer.parseInt(fill.group(1)), x2 = Integer.parseInt(fill.group(3));
                if (x2 - x1 == 3 && Integer.parseInt(fill.group(4)) - Integer.parseInt(fill.group(2)) == 3) dots.add(x1);
                else if (boxLeft < 0 && fill.group(5).equals("FFFFFF")) { boxLeft = x1; boxRight = x2; }
            }
            List<String> onScreen = new ArrayList<>(), inBox = new ArrayList<>();
            for (int q = 0; q < quests.size(); q++) {
                int centre = button(d.get(i), quests.get(q))[0] + 12;
                if (centre >= 0 && centre < 640) onScreen.add(quests.get(q));
                if (dots.get(q) >= boxLeft && dots.get(q) < boxRight) inBox.add(quests.get(q));
            }
            assertEquals(shown.get(i), onScreen, d.get(i));
            assertEquals(shown.get(i), inBox, d.get(i));
        }
    }

    /** F3: smooth pan to a viewed quest, hover grow, smooth wheel zoom, drag with inertia. */
    @Test
    void smoothPanZoomDragAndHover() throws Exception {
        String out = HostRun.client(dir(""), "open",
                lines("frames 14", "click 140 60", "frames 8", "key ESCAPE", "frames 6", "click 440 180", "frames 2"), "dump",
                lines("frames 20", "key ESCAPE", "frames 6", "move 320 180"), "dump draw",
                "frames 5", "dump draw",
                lines("scroll 320 180 1", "frames 2"), "dump",
                "frames 10", "dump",
                lines("click 30 68", "frames 2"), "dump",
                "drag 320 250 220 250", "dump",
                "frames 10", "dump");
        List<String> d = HostRun.dumps(out);
        int mid = button(d.get(0), "Beta")[0];
        assertTrue(mid > 308 && mid < 428, "half-way to Beta: " + d.get(0));
        assertEquals(309, button(d.get(1), "Beta")[0], d.get(1));
        // Hover: Beta grows about its centre.
        assertTrue(d.get(1).contains("blit     (309,168)-(333,192)    #FF55FF55 ftbquests:textures/shapes/circle/outline.png"), d.get(1));
        assertTrue(d.get(2).contains("blit     (308,167)-(334,193)    #FF55FF55 ftbquests:textures/shapes/circle/outline.png"), d.get(2));
        // Zoom 16 -> 20: buttons 24 -> 27 after two frames -> 30.
        assertEquals(27, button(d.get(3), "Beta")[2], d.get(3));
        assertEquals(30, button(d.get(4), "Beta")[2], d.get(4));
        // Chapter Wide: the map glides on after the release, up to the 100 pixels dragged.
        int before = button(d.get(5), "Mid")[0], released = button(d.get(6), "Mid")[0], settled = button(d.get(7), "Mid")[0];
        assertTrue(released > settled && Math.abs(before - 100 - settled) <= 3, before + " " + released + " " + settled);
    }

    /** F4: quest view open (ZOOM, SLIDE) and close (FADE, SLIDE, NONE) animations; the view closes when the close ends. */
    @Test
    void questViewOpenAndCloseAnimations() throws Exception {
        Object[] script = {"open", lines("frames 14", "click 140 60", "frames 1"), "dump",
                "frames 8", "dump", lines("key ESCAPE", "frames 2"), "dump", "frames 6", "dump"};
        List<String> zoomFade = HostRun.dumps(HostRun.client(dir(""), script));
        assertTrue(zoomFade.get(0).contains("text     (186,172)              #FFFFFFFF Alpha"), zoomFade.get(0));
        assertTrue(zoomFade.get(1).contains("text     (174,171)              #FFFFFFFF Alpha"), zoomFade.get(1));
        assertTrue(zoomFade.get(2).contains("text     (174,171)              #2DFFFFFF Alpha"), zoomFade.get(2));
        assertEquals("Alpha", viewed(zoomFade.get(2)));
        assertEquals("none", viewed(zoomFade.get(3)));

        List<String> slide = HostRun.dumps(HostRun.client(dir("[visuals]\n\tquest_animation_style = \"SLIDE\"\n\tquest_close_style = \"SLIDE\"\n"), script));
        assertTrue(slide.get(0).contains("text     (178,180)              #FFFFFFFF Alpha"), slide.get(0));
        assertTrue(slide.get(1).contains("text     (174,171)              #FFFFFFFF Alpha"), slide.get(1));
        assertTrue(slide.get(2).contains("text     (174,176)              #FFFFFFFF Alpha"), slide.get(2));
        assertEquals("none", viewed(slide.get(3)));

        // NONE: Esc closes at once, as a click outside the view does.
        List<String> none = HostRun.dumps(HostRun.client(dir("[visuals]\n\tquest_close_style = \"NONE\"\n"),
                "open", lines("frames 14", "click 140 60", "frames 8", "key ESCAPE"), "dump",
                lines("click 140 60", "frames 8", "click 600 340"), "dump"));
        assertEquals("none", viewed(none.get(0)), none.get(0));
        assertEquals("none", viewed(none.get(1)), none.get(1));
    }

    /** G1: curved lines with a midpoint arrow; straight lines (no arrow) when curves are off. */
    @Test
    void curvedAndStraightLines() throws Exception {
        String curved = HostRun.dumps(HostRun.client(dir(""), "open", "frames 14", "dump draw")).get(0);
        // Beta -> Gamma: 20 quads on an S curve (its quarter points leave the straight chord), arrow at the middle.
        assertTrue(curved.contains("QUADS x80 position_color_tex texture null from (380.0,101.5) to (260.0,61.5) via (327.5,93.8) (320.0,80.0) (312.5,66.3)"), curved);
        assertTrue(curved.contains("vertices (318,79)-(322,82)      #FFB4B4B4 QUADS x8 position_color"), curved);
        String straight = HostRun.dumps(HostRun.client(dir("[visuals]\n\tcurved_dependency_lines = false\n"), "open", "frames 14", "dump draw")).get(0);
        assertTrue(straight.contains("QUADS x4 position_color_tex texture null from (379.5,101.4) to (259.5,61.4)"), straight);
        assertFalse(straight.contains("vertices (318,79)-(322,82)"), straight);
    }

    /** G2: the line flags menu on a quest (edit mode) sets visible / hidden / hidden until hovered; saved and obeyed. */
    @Test
    void lineFlagsMenu() throws Exception {
        Path dir = dir("");
        String out = HostRun.client(dir, "open", lines("edit on", "frames 14"), "dump draw",
                lines("move 500 180", "frames 1"), "dump draw",
                "click 380 100 right", "menu lines", "dump", "menu Beta", "dump", "menu Hidden", lines("move 600 340", "frames 1"), "dump draw");
        List<String> d = HostRun.dumps(out);
        String zetaDelta = "from (500.0,181.5) to (260.0,181.5)", betaGamma = "from (380.0,101.5) to (260.0,61.5)";
        // Zeta -> Delta shows only while Zeta is hovered; Epsilon -> Gamma never.
        assertFalse(d.get(0).contains(zetaDelta) || d.get(0).contains("from (500.0,61.5)"), d.get(0));
        assertTrue(d.get(1).contains(zetaDelta) && !d.get(1).contains("from (500.0,61.5)"), d.get(1));
        assertTrue(d.get(2).contains("Prerequisite lines") || d.get(2).contains("Beta"), d.get(2));
        assertTrue(d.get(3).contains("Visible") && d.get(3).contains("Hidden until hovered"), d.get(3));
        assertTrue(d.get(0).contains(betaGamma), d.get(0));
        assertFalse(d.get(4).contains(betaGamma), d.get(4));
        String saved = Files.readString(dir.resolve("config/ftbquests/quests/chapters/map.snbt"));
        assertTrue(saved.contains("line_flags: {\n\t\t\t\t4000000000000012: 1b"), saved);
    }

    /** G3: lines between two completed quests hidden (back on hover); lines wholly off screen are culled. */
    @Test
    void hiddenCompletedAndCulledLines() throws Exception {
        String alphaBeta = "from (260.0,61.5) to (140.0,61.5)";
        List<String> d = HostRun.dumps(HostRun.client(dir("[visuals]\n\thide_completed_dependency_lines = true\n"),
                "open", "frames 14", "dump draw", lines("move 140 60", "frames 1"), "dump draw",
                lines("click 30 68", "frames 2"), "dump draw", lines("drag 400 300 100 300", "frames 10"), "dump draw"));
        assertFalse(d.get(0).contains(alphaBeta), d.get(0));
        assertTrue(d.get(0).contains("from (380.0,101.5) to (260.0,61.5)"), d.get(0));
        assertTrue(d.get(1).contains(alphaBeta), d.get(1));
        // Wide: only Mid -> Mid2 is sent; the two pairs off screen are not.
        assertTrue(d.get(2).contains("from (360.0,181.5) to (280.0,181.5)"), d.get(2));
        assertFalse(d.get(2).contains("outside the clip box"), d.get(2));
        // Dragged 300 px left: Mid -> Mid2 (now across the left edge) and Far -> Farther both show, Here -> There stays culled.
        assertTrue(d.get(3).contains("from (61.0,181.5) to (-19.0,181.5)") && d.get(3).contains("from (461.0,181.5) to (381.0,181.5)"), d.get(3));
        assertFalse(d.get(3).contains("outside the clip box"), d.get(3));
        String uncalled = HostRun.dumps(HostRun.client(dir("[performance]\n\tcull_offscreen_dependency_lines = false\n"),
                "open", lines("frames 14", "click 30 68", "frames 2"), "dump draw")).get(0);
        assertTrue(uncalled.contains("(4 vertex batch(es) drawn outside the clip box)"), uncalled);
    }

    /** G4: guide points: added from the canvas menu, the line bends through them, handle, tooltip, Move and Delete, lines.no_line_here. */
    @Test
    void guidePoints() throws Exception {
        String out = HostRun.client(dir(""), "open", lines("edit on", "frames 14"), "dump draw",
                "click 320 80 right", "menu guide point", lines("move 320 80", "frames 1"), "dump draw",
                "click 320 80 right", "dump", "menu Move", lines("move 440 140", "frames 1"), "dump draw",
                lines("click 440 140", "frames 1"), "dump draw",
                "click 600 330 right", "menu guide point", "dump draw",
                "click 440 140 right", "menu Delete", "frames 1", "dump draw");
        List<String> d = HostRun.dumps(out);
        // The book's points: one bends Delta -> Eta through 340,280 (node drawn there), one is on no line (red ring at 500,300).
        assertTrue(d.get(0).contains("via (362.5,295.0) (340.0,280.0) (302.5,235.0)"), d.get(0));
        assertTrue(d.get(0).contains("vertices (337,277)-(343,283)    #FFB4B4B4 TRIANGLE_STRIP"), d.get(0));
        assertTrue(d.get(0).contains("vertices (495,295)-(505,305)    #C8FF5555 TRIANGLE_STRIP"), d.get(0));
        // Added on Beta -> Gamma at 320,80: the line now runs through it; its tooltip names the line.
        assertTrue(d.get(1).contains("QUADS x160 position_color_tex texture null from (379.5,101.4) to (259.5,61.4) via (350.0,90.0) (320.0,80.0) (290.0,70.0)"), d.get(1));
        assertTrue(d.get(1).contains("Guide point\n") && d.get(1).contains("Bends the line from Beta to Gamma")
                && d.get(1).contains("Right-click to move or delete"), d.get(1));
        assertTrue(d.get(2).contains("Move") && d.get(2).contains("Delete"), d.get(2));
        // Moving: a ghost dot under the cursor; placed at 440,140 it bends Delta -> Eta instead.
        assertTrue(d.get(3).contains("vertices (437,137)-(443,143)    #A0FFFFFF TRIANGLE_STRIP"), d.get(3));
        assertTrue(d.get(4).contains("from (380.0,101.5) to (260.0,61.5) via (327.5,93.8)"), d.get(4));
        assertTrue(d.get(4).contains("Bends the line from Delta to Eta"), d.get(4));
        assertTrue(d.get(5).contains("=== error: No dependency line runs here; the guide point stays unattached"), d.get(5));
        assertTrue(d.get(5).contains("vertices (595,335)-(605,345)    #C8FF5555 TRIANGLE_STRIP"), d.get(5));
        assertEquals(4, count(d.get(5), "ChapterImageButton"), d.get(5));
        assertEquals(3, count(d.get(6), "ChapterImageButton"), d.get(6));
        assertFalse(d.get(6).contains("QUADS x240"), d.get(6));
    }

    /** G5: completed opacity, background image, progress ring, ready glow, reward pulse, completion check, new-quest badge. */
    @Test
    void questButtonDecorations() throws Exception {
        String d = HostRun.dumps(HostRun.client(dir("[visuals]\n\tcompleted_quest_opacity = 0.5\n"), "open", "frames 14", "dump draw")).get(0);
        // Alpha: done with a reward waiting, so not dimmed; reward alert (pulsing) top-right, check bottom-right.
        assertTrue(d.contains("blit     (128,48)-(152,72)      #FF55FF55 ftbquests:textures/shapes/circle/outline.png"), d);
        // The pulses' phase follows the clock's start, so the alert and Beta's check are 9 to 11 px.
        assertTrue(Pattern.compile("blit     \\(14[23],4[78]\\)-\\(15[23],5[78]\\) +#FFFFFFFF ftbquests:textures/gui/alert.png").matcher(d).find(), d);
        assertTrue(d.contains("blit     (143,63)-(152,72)      #FFFFFFFF ftbquests:textures/gui/check.png"), d);
        // Beta: done and claimed, drawn at half opacity, check top-right.
        assertTrue(d.contains("blit     (248,48)-(272,72)      #80FFFFFF ftbquests:textures/shapes/circle/outline.png"), d);
        assertTrue(Pattern.compile("blit     \\(26[23],4[78]\\)-\\(27[23],5[78]\\) +#80FFFFFF ftbquests:textures/gui/check.png").matcher(d).find(), d);
        // Gamma, half done: ring at its bottom left, the wedge ending at the bottom (half way round).
        assertTrue(d.contains("vertices (369,103)-(377,111)    #C8101216 TRIANGLE_FAN x42"), d);
        assertTrue(d.contains("#FF00FFFF TRIANGLE_STRIP x42 position_color from (373.0,104.3) to (373.0,109.0)"), d);
        // Delta: its background image, the ready glow on its shape, the new badge top-left.
        assertTrue(d.contains("blit     (248,168)-(272,192)    #FFFFFFFF minecraft:textures/block/stone.png"), d);
        assertTrue(Pattern.compile("blit     \\(248,168\\)-\\(272,192\\)    #\\w\\w56FF56 ftbquests:textures/shapes/circle/outline.png").matcher(d).find(), d);
        assertTrue(d.contains("vertices (251,171)-(254,174)    #FFFACC15 TRIANGLE_FAN x14"), d);
        assertEquals(1, count(d, "#FFFACC15 TRIANGLE_FAN"), d);
    }

    /** G6: the chapter's canvas background image, only on the chapter that has one. */
    @Test
    void canvasBackground() throws Exception {
        List<String> d = HostRun.dumps(HostRun.client(dir(""), "open", "frames 14", "dump draw", lines("click 30 68", "frames 2"), "dump draw"));
        assertTrue(d.get(0).contains("blit     (0,0)-(640,360)        #FFFFFFFF minecraft:textures/block/dirt.png"), d.get(0));
        assertFalse(d.get(1).contains("dirt.png"), d.get(1));
    }

    /** J6: the new-quest badge on quests that became available since last seen, cleared (and remembered) on click. */
    @Test
    void newQuestBadge() throws Exception {
        Path dir = dir("");
        List<String> d = HostRun.dumps(HostRun.client(dir, "open", "frames 14", "dump draw",
                lines("click 260 180", "frames 8", "key ESCAPE", "frames 8"), "dump draw",
                "chat /ftbquests change_progress Dev complete 4000000000000013", lines("key ESCAPE", "open", "frames 14"), "dump draw"));
        assertTrue(d.get(0).contains("vertices (251,171)-(254,174)    #FFFACC15 TRIANGLE_FAN x14"), d.get(0));
        assertEquals(1, count(d.get(0), "FACC15 TRIANGLE_FAN"), d.get(0));
        assertEquals(0, count(d.get(1), "FACC15 TRIANGLE_FAN"), d.get(1));
        // Gamma done: Epsilon is newly available when the book opens again; Delta stays seen.
        assertTrue(d.get(2).contains("vertices (491,51)-(494,54)      #FFFACC15 TRIANGLE_FAN x14"), d.get(2));
        assertEquals(1, count(d.get(2), "FACC15 TRIANGLE_FAN"), d.get(2));
        assertTrue(Files.readString(dir.resolve("config/misanthropyquestadditionsomg-client-state.json")).contains("4611686018427387924"));
    }
}
