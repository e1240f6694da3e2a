// Stand-in for FTB Library's KeyReferenceScreen: a popup listing key bindings ("key;description" lines of translated texts) in two columns.
package dev.ftb.mods.ftblibrary.ui.misc;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.apache.commons.lang3.tuple.Pair;

public class KeyReferenceScreen extends BaseScreen {
    private final String[] translationKeys;
    private final Component title;
    private TwoColumnList list;

    public KeyReferenceScreen(String... translationKeys) {
        this.translationKeys = translationKeys;
        this.title = Component.m_237115_("ftblibrary.gui.key_reference");
    }

    @Override
    public boolean onInit() {
        setSize(Math.min(getScreen().m_85445_() - 20, 400), Math.min(getScreen().m_85446_() - 20, 240));
        return true;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public void addWidgets() {
        List<Pair<Component, Component>> rows = new ArrayList<>();
        for (String key : translationKeys) {
            for (String line : I18n.m_118938_(key).split("\n")) {
                int semi = line.indexOf(';');
                if (semi < 0) rows.add(Pair.of(Component.m_237113_(line), null));
                else rows.add(Pair.of(Component.m_237113_(line.substring(0, semi)), Component.m_237113_(line.substring(semi + 1))));
            }
        }
        list = new TwoColumnList(this, rows);
        add(list);
    }

    @Override
    public void alignWidgets() {
        if (list != null) {
            // Room for the title above the list only when there is a title.
            int top = getTitle().getString().isEmpty() ? 5 : 8 + getTheme().getFontHeight() + 4;
            list.setPosAndSize(8, top, width - 16, height - top - 5);
            list.reflow(getTheme());
        }
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawBackground(graphics, theme, x, y, w, h);
        Component t = getTitle();
        if (!t.getString().isEmpty()) theme.drawString(graphics, t, x + w / 2, y + 6, Theme.CENTERED);
    }

    /** Keys in a left column, their descriptions wrapped in a right column. */
    private static class TwoColumnList extends Widget {
        private final List<Pair<Component, Component>> data;
        private final int widestL;
        private final List<Pair<Component, FormattedCharSequence>> reflowed = new ArrayList<>();

        TwoColumnList(Panel panel, List<Pair<Component, Component>> data) {
            super(panel);
            this.data = data;
            int widest = 0;
            for (Pair<Component, Component> row : data) {
                if (row.getRight() != null) widest = Math.max(widest, Theme.DEFAULT.getStringWidth(row.getLeft()));
            }
            this.widestL = widest;
        }

        /** Wraps each description to the right column's width; continuation rows get an empty key. */
        void reflow(Theme theme) {
            reflowed.clear();
            int rightW = Math.max(20, width - widestL - 10);
            for (Pair<Component, Component> row : data) {
                if (row.getRight() == null) {
                    reflowed.add(Pair.of(row.getLeft(), null));
                    continue;
                }
                boolean first = true;
                for (FormattedText line : theme.listFormattedStringToWidth(row.getRight(), rightW)) {
                    reflowed.add(Pair.of(first ? row.getLeft() : Component.m_237119_(), FormattedCharSequence.of(line)));
                    first = false;
                }
            }
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            int lineY = y;
            for (Pair<Component, FormattedCharSequence> row : reflowed) {
                if (row.getRight() == null) {
                    theme.drawString(graphics, row.getLeft(), x, lineY);
                } else {
                    theme.drawString(graphics, row.getLeft(), x, lineY);
                    theme.drawString(graphics, row.getRight(), x + widestL + 6, lineY);
                }
                lineY += theme.getFontHeight() + 2;
            }
        }
    }
}
