// Stand-in for FTB Quests' MultilineTextEditorScreen: edits a list of text lines (quest descriptions).
package dev.ftb.mods.ftbquests.client.gui;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.MultilineTextBox;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.ui.Widget;
import net.minecraft.network.chat.Component;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class MultilineTextEditorScreen extends BaseScreen {
    private final Component title;
    private final Consumer<List<String>> onAccept;
    private final String initialText;
    private final ToolbarPanel toolbarPanel;
    private final MultilineTextBox textBox;

    public MultilineTextEditorScreen(Component title, List<String> lines, Consumer<List<String>> onAccept) {
        this.title = title;
        this.onAccept = onAccept;
        this.initialText = String.join("\n", lines);
        this.toolbarPanel = new ToolbarPanel(this);
        this.textBox = new MultilineTextBox(this);
        this.textBox.setText(initialText);
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public boolean onInit() {
        setFullscreen();
        return true;
    }

    @Override
    public void addWidgets() {
        add(toolbarPanel);
        toolbarPanel.refreshWidgets();
        add(textBox);
        SimpleButton accept = new SimpleButton(this, List.of(Component.m_237115_("gui.accept")), Icons.ACCEPT, (w, b) -> accept());
        SimpleButton cancel = new SimpleButton(this, List.of(Component.m_237115_("gui.cancel")), Icons.CANCEL, (w, b) -> closeGui(true));
        accept.setPosAndSize(width - 36, 2, 16, 16);
        cancel.setPosAndSize(width - 18, 2, 16, 16);
        add(accept);
        add(cancel);
    }

    @Override
    public void alignWidgets() {
        toolbarPanel.setPosAndSize(0, 0, width, 18);
        toolbarPanel.alignWidgets();
        textBox.setPosAndSize(2, 20, width - 4, height - 22);
        textBox.setFocused(true);
    }

    /** Puts the cursor at the start of the given line (the line being edited). */
    public MultilineTextEditorScreen atLine(int line) {
        int pos = 0;
        for (int i = 0; i < line; i++) {
            int next = initialText.indexOf('\n', pos);
            if (next < 0) return this;
            pos = next + 1;
        }
        textBox.setCursorPos(pos);
        return this;
    }

    private void accept() {
        closeGui(true);
        onAccept.accept(Arrays.asList(textBox.getText().split("\n", -1)));
    }

    /** The row of formatting buttons above the text box. */
    protected static class ToolbarPanel extends Panel {
        public ToolbarPanel(Panel panel) {
            super(panel);
        }

        private void insert(String code) {
            if (getGui() instanceof MultilineTextEditorScreen screen) {
                screen.textBox.insertText(code);
            }
        }

        @Override
        public void addWidgets() {
            // The toolbar here inserts only three codes (bold, italic, reset); the toolbar in FTB
            // Quests' own multiline editor offers more formatting buttons than these.
            add(new SimpleButton(this, List.of(Component.m_237113_("Bold")), Icons.NOTES, (w, b) -> insert("&l")));
            add(new SimpleButton(this, List.of(Component.m_237113_("Italic")), Icons.ART, (w, b) -> insert("&o")));
            add(new SimpleButton(this, List.of(Component.m_237113_("Reset")), Icons.CLOSE, (w, b) -> insert("&r")));
        }

        @Override
        public void alignWidgets() {
            int x = 1;
            for (Widget w : widgets) {
                w.setPosAndSize(x, 1, 16, 16);
                x += 16;
            }
        }
    }
}
