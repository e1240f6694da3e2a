/*
 * Drives the client in edit mode through HostRun scripts and checks two things for each feature:
 * the screen dumps it prints and the chapter SNBT the server saves. The features are undo and
 * redo, bulk edits, pasting clipboard images, the description's insert-component menu, and pasted
 * images loading from disk. Each test copies a fresh game directory, so a run never sees another's
 * saved book. The paste helper starts a ClipboardImage holder before the client runs, so the
 * client can read the clipboard, and ends it afterwards.
 */
package com.wellevo.misanthropyquestadditionsomg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * JOBS.md H1 to H5 on the client in edit mode. Book "editing": chapter Workshop with quests Saw
 * (at 0,0, one task, description "Cut planks.") and Hammer (at 2,0); on the 640x360 screen Saw's
 * button is at 268,168 and Hammer's at 348,168. Book "editing_images": a pasted image on disk
 * (board.png, 6x3 pixels) that chapter Gallery shows.
 */
class EditingTest {

    /**
     * Read only after the client has exited, so it holds what the server saved during the script.
     */
    private static final String WORKSHOP = "config/ftbquests/quests/chapters/workshop.snbt";
    /**
     * Saw's unmoved button as the dump prints it; appending a quoted title checks both the title
     * and that Saw sits at its starting place.
     */
    private static final String SAW = "QuestButton @268,168 24x24 ";

    /**
     * The limit -1 keeps trailing empty pieces, so pieces minus one equals the number of matches,
     * even at the very end: "a,b," split on "," gives 3 pieces, so 2. Pattern.quote makes
     * characters such as "{" or "." match literally.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void undoAndRedoEditsMovesCreationsAndDeletions() throws Exception {
        Path dir = HostRun.gameDir("editing");
        // 280,180 is the centre of Saw's 24x24 button and 360,180 Hammer's. The move target
        // 320,220 gives a button at 308,208, 12 px up and left. The undo after the redone move
        // puts Saw back at 0,0 before the new quest is added at 400,260.
        String out = HostRun.client(dir, "edit on", "open", "frames 2",
                "click 280 180 right", "menu Edit", "set title Big Saw", "accept", "dump",
                "key Z ctrl", "dump", "key Y ctrl", "dump",
                "click 280 180 right", "menu Move", "click 320 220", "dump",
                "key Z ctrl", "dump", "key Z ctrl shift", "dump", "key Z ctrl",
                "click 400 260 right", "menu Add Quest", "dump", "key Z ctrl", "dump",
                "click 360 180 right", "menu Delete", "key Z ctrl", "dump");
        List<String> d = HostRun.dumps(out);
        // The dump count is checked first, so a missing dump fails with the whole output instead
        // of an index error.
        assertEquals(9, d.size(), out);
        // Edit, undo (Ctrl+Z), redo (Ctrl+Y).
        assertTrue(d.get(0).contains(SAW + "\"Big Saw\""), d.get(0));
        assertTrue(d.get(1).contains(SAW + "\"Saw\""), d.get(1));
        assertTrue(d.get(2).contains(SAW + "\"Big Saw\""), d.get(2));
        // Move, undo, redo (Ctrl+Shift+Z).
        assertTrue(d.get(3).contains("QuestButton @308,208 24x24 \"Big Saw\""), d.get(3));
        assertTrue(d.get(4).contains(SAW + "\"Big Saw\""), d.get(4));
        assertTrue(d.get(5).contains("QuestButton @308,208 24x24 \"Big Saw\""), d.get(5));
        // A created quest, then undone: deleted again.
        assertTrue(d.get(6).contains("QuestButton @388,248 24x24 \"Quest "), d.get(6));
        assertFalse(d.get(7).contains("@388,248"), d.get(7));
        // A deleted quest cannot come back.
        assertTrue(d.get(8).contains("=== error: Cannot undo: the object no longer exists"), d.get(8));
        assertFalse(d.get(8).contains("\"Hammer\""), d.get(8));
        // The server's book, saved after each message: the redone title, Saw back at 0,0, no
        // created quest, Hammer gone.
        String book = Files.readString(dir.resolve(WORKSHOP));
        // The title line directly followed by x and y at 0.0 ties the redone title to Saw's
        // restored place.
        assertTrue(book.contains("title: \"Big Saw\"\n\t\t\tx: 0.0d\n\t\t\ty: 0.0d"), book);
        // A single object at quest indentation means both the created quest and Hammer are gone
        // from the saved book.
        assertEquals(1, count(book, "\t\t{\n\t\t\tid: "), book);
        assertFalse(book.contains("Hammer"), book);
    }

    @Test
    void bulkEditAndBulkAddTaskChangeEverySelectedQuest() throws Exception {
        Path dir = HostRun.gameDir("editing");
        // Ctrl+A selects both quests, so the right-click on Saw offers the bulk entries for 2
        // quests. The final click on Hammer opens its view for the last dump.
        String out = HostRun.client(dir, "edit on", "open", "frames 2", "key A ctrl",
                "click 280 180 right", "dump", "menu Bulk Edit", "dump",
                "set appearance.shape hexagon", "set subtitle Tools", "accept",
                "click 280 180 right", "menu Bulk Add Task", "dump", "menu Item", "dump",
                "set item minecraft:iron_ingot", "set count 3", "accept",
                "click 360 180", "frames 1", "dump");
        List<String> d = HostRun.dumps(out);
        assertEquals(5, d.size(), out);
        assertTrue(d.get(0).contains("  Bulk Edit (2 quests)\n  Bulk Add Task (2 quests)\n  ---"), d.get(0));
        assertTrue(d.get(1).contains("EditConfigScreen @0,0 640x360 \"Bulk Edit\""), d.get(1));
        assertTrue(d.get(2).contains("context menu:\n  Item\n"), d.get(2));
        assertTrue(d.get(3).contains("[task.item] = empty"), d.get(3));
        // Hammer's view: the new subtitle and the new task beside its own.
        assertTrue(d.get(4).contains("#FFAAAAAA Tools"), d.get(4));
        // The added task's button follows Hammer's existing Stick task at the next 12 px slot: 442
        // + 12 = 454.
        assertTrue(d.get(4).contains("SimpleButton @442,165 12x12 \"Stick\"\n  SimpleButton @454,165 12x12 \"3x Iron Ingot\""), d.get(4));
        String book = Files.readString(dir.resolve(WORKSHOP));
        // Two matches show that the shape and the subtitle were written to both selected quests.
        assertEquals(2, count(book, "shape: \"hexagon\"\n\t\t\tsubtitle: \"Tools\""), book);
        assertEquals(2, count(book, "item: \"minecraft:iron_ingot\"\n\t\t\t\t\tcount: 3L"), book);
        // Each quest keeps its own place.
        assertTrue(book.contains("x: 0.0d") && book.contains("x: 2.0d"), book);
    }

    /** Pastes what the clipboard holder puts on the X clipboard, with the cursor at 200,100. */
    private static String paste(Path dir, String clipboard, String... properties) throws Exception {
        // hold returns only after the holder prints that it is ready, so the clipboard is set
        // before the client reads it.
        Process holder = ClipboardImage.hold(clipboard);
        try {
            return HostRun.run(dir, "host.ClientMain", List.of(properties),
                    "edit on", "open", "frames 2", "move 200 100", "key V ctrl shift", "frames 1", "dump draw");
        } finally {
            // Closing the holder's input ends its read loop. Doing this in finally, then waiting,
            // keeps the holder from outliving a failed run.
            holder.getOutputStream().close();
            holder.waitFor();
        }
    }

    @Test
    void ctrlShiftVPastesTheClipboardImage() throws Exception {
        String display = System.getenv("DISPLAY");
        // Skips the test rather than failing it where no X display exists.
        assumeTrue(display != null && !display.isEmpty(), "needs an X display (xvfb-run)");
        Path dir = HostRun.gameDir("editing");
        String out = paste(dir, "8x4");
        File[] saved = dir.resolve("config/misanthropyquestadditionsomg/images").toFile().listFiles();
        // listFiles gives null when the directory was never created; counting that as 0 fails this
        // assert with the output instead of a NullPointerException.
        assertEquals(1, saved == null ? 0 : saved.length, out);
        String name = saved[0].getName();
        // The saved name is 36 hex digits and hyphens (UUID-shaped) plus .png.
        assertTrue(name.matches("[0-9a-f-]{36}\\.png"), name);
        // The image sits on the map at the cursor (4 by 2 units of 24 px), drawn from its texture.
        assertTrue(out.contains("ChapterImageButton @152,76 96x48"), out);
        assertTrue(out.contains("misanthropyquestadditionsomg:pasted/" + name + " (DynamicTexture 8x4)"), out);
        String book = Files.readString(dir.resolve(WORKSHOP));
        assertTrue(book.contains("width: 4.0d\n\t\t\theight: 2.0d"), book);
        assertTrue(book.contains("image: \"misanthropyquestadditionsomg:pasted/" + name + "\""), book);

        // The three ways a paste fails: the clipboard holds text, an image one pixel wider than
        // 2048, or an image that throws when read.
        String[][] failures = {
                {"hello", "The clipboard holds no image"},
                {"2049x2048", "Image too large to paste: 2049x2048"},
                {"broken", "Image paste failed: "},
        };
        // Each case gets its own directory, so the checks below show that a failed paste creates
        // no image directory and adds no images entry to the chapter.
        for (String[] failure : failures) {
            Path other = HostRun.gameDir("editing");
            String failed = paste(other, failure[0]);
            assertTrue(failed.contains("=== error: " + failure[1]), failed);
            assertFalse(Files.exists(other.resolve("config/misanthropyquestadditionsomg/images")), failed);
            assertFalse(Files.readString(other.resolve(WORKSHOP)).contains("images:"), failed);
        }
        // AWT settled on headless before the mod could allow it.
        String headless = paste(HostRun.gameDir("editing"), "8x4",
                "-Djava.awt.headless=true", "-Dhost.awt_before_mods=true");
        // The extra properties go on the client's java command line, making AWT headless before
        // the mod loads.
        assertTrue(headless.contains("AWT was already headless before this mod loaded"), headless);
        assertTrue(headless.contains("=== error: The clipboard is unreachable (headless Java)"), headless);
    }

    @Test
    void insertButtonOpensEachDialogAndInsertsTheMarkerAtTheCursor() throws Exception {
        Path dir = HostRun.gameDir("editing");
        // Clicking Saw opens its view, and the right-click on its description offers Edit. END
        // moves the cursor to the end of the text before "See" is typed. 40,8 falls inside the
        // 16x16 button at 33,1, which opens the insert menu.
        List<String> lines = new ArrayList<>(List.of("edit on", "open", "frames 2", "click 280 180",
                "click 200 184 right", "menu Edit", "click 100 30", "key END", "type See",
                "click 40 8", "dump", "menu Text", "menu Key binding", "dump",
                "menu Movement", "menu Jump", "dump"));
        String[][] dialogs = {
                {"Navigation", "Link", "url https://example.com", "text Site"},
                {"Navigation", "Copy", "value CODE"},
                {"Navigation", "Command", "command /help"},
                {"Navigation", "Quest", "quest_id 5100000000000002", "text Next"},
                {"Text", "Hover", "text Word", "tooltip Tip"},
                {"Text", "Translation", "translation_key key.chat"},
                {"Media", "Item", "item_id minecraft:diamond"},
                {"Media", "Entity", "entity_id minecraft:pig"},
                {"Media", "Task", "task_id 6100000000000002"},
        };
        // Each dialog adds one marker at the cursor, and the cursor moves past it, so the markers
        // appear in the order listed.
        for (String[] dialog : dialogs) {
            lines.addAll(List.of("click 40 8", "menu " + dialog[0], "menu " + dialog[1]));
            for (int i = 2; i < dialog.length; i++) lines.add("set " + dialog[i]);
            lines.add("accept");
        }
        // A cancelled dialog inserts nothing.
        lines.addAll(List.of("click 40 8", "menu Navigation", "menu Link", "dump", "set url https://no.example", "cancel",
                "dump", "click 610 8", "frames 1", "dump"));
        String out = HostRun.client(dir, lines.toArray(String[]::new));
        List<String> d = HostRun.dumps(out);
        // Six dumps: the insert menu, key binding categories, Jump inserted, the empty link
        // dialog, the text after the cancel, and the accepted quest view.
        assertEquals(6, d.size(), out);
        // The button sits in the toolbar's last slot; its menu has the three groups.
        assertTrue(d.get(0).contains("Anonymous") && d.get(0).contains(" @33,1 16x16 \"Insert component\""), d.get(0));
        assertTrue(d.get(0).contains("SimpleButton @49,1 16x16 \"Reset\""), d.get(0));
        assertTrue(d.get(0).contains("context menu:\n  Navigation >\n  Text >\n  Media >\n"), d.get(0));
        // Key bindings by category; Jump's marker goes in at the cursor, after "Cut planks.See".
        assertTrue(d.get(1).contains("context menu:\n  Inventory >\n  Movement >\n  Multiplayer >\n"), d.get(1));
        // The marker lands after "See" because END put the cursor at the end before typing.
        assertTrue(d.get(2).contains("MultilineTextBox @2,20 636x338 \"Cut planks.See[key:key.jump]\""), d.get(2));
        // The link dialog.
        assertTrue(d.get(3).contains("EditConfigScreen @0,0 640x360 \"Insert component\"")
                && d.get(3).contains("\"URL\" [component.url] = \n") && d.get(3).contains("\"Text\" [component.text] = \n"), d.get(3));
        // The cancelled link dialog adds nothing, so this text ends with the task marker.
        String text = "Cut planks.See[key:key.jump][link:https://example.com|Site][copy:CODE][cmd:/help]"
                + "[quest:5100000000000002|Next][hover:Word|Tip][lang:key.chat][item:minecraft:diamond]"
                + "[entity:minecraft:pig][task:6100000000000002]";
        assertTrue(d.get(4).contains("MultilineTextBox @2,20 636x338 \"" + text + "\""), d.get(4));
        // Accepted: the quest view shows the description, the server's book has it.
        assertTrue(d.get(5).contains("modal: ViewQuestPanel"), d.get(5));
        // In the rendered description, the jump key marker shows as "Space" and the link marker as
        // its text "Site".
        assertTrue(d.get(5).contains("Cut planks.SeeSpaceSite"), d.get(5));
        String book = Files.readString(dir.resolve(WORKSHOP));
        assertTrue(book.contains("description: [\n\t\t\t\t\"" + text.replace("\"", "\\\"") + "\"\n\t\t\t]"), book);
    }

    @Test
    void pastedImagesOnDiskAreRegisteredWhenTheScreenOpens() throws Exception {
        Path dir = HostRun.gameDir("editing_images");
        // Nothing is edited here, so the texture can only come from the image file already on disk
        // when the screen opens.
        String out = HostRun.client(dir, "open", "frames 1", "dump draw");
        assertTrue(out.contains("ChapterImageButton @272,106 96x48"), out);
        assertTrue(out.contains("misanthropyquestadditionsomg:pasted/board.png (DynamicTexture 6x3)"), out);
    }
}
