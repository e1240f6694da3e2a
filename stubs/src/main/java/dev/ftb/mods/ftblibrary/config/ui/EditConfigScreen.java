// Stand-in for FTB Library's EditConfigScreen: a screen listing a config group's values; accept applies them, cancel discards.
package dev.ftb.mods.ftblibrary.config.ui;

import dev.ftb.mods.ftblibrary.config.BooleanConfig;
import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftblibrary.config.EnumConfig;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.PanelScrollBar;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditConfigScreen extends BaseScreen {
    private final ConfigGroup group;
    private final Panel list;
    private final PanelScrollBar scrollBar;
    private final Button accept, cancel;
    private boolean closed;

    public EditConfigScreen(ConfigGroup group) {
        this.group = group;
        list = new Panel(this) {
            @Override
            public void addWidgets() {
                addGroup(this, EditConfigScreen.this.group, 0);
            }

            @Override
            public void alignWidgets() {
                for (Widget w : getWidgets()) w.setWidth(width - w.posX);
                align(WidgetLayout.VERTICAL);
            }
        };
        scrollBar = new PanelScrollBar(this, list);
        accept = new SimpleButton(this, Component.m_237115_("gui.accept"), Icons.ACCEPT, (b, m) -> accept());
        cancel = new SimpleButton(this, Component.m_237115_("gui.cancel"), Icons.CANCEL, (b, m) -> cancel());
    }

    public ConfigGroup getGroup() {
        return group;
    }

    @Override
    public boolean onInit() {
        setFullscreen();
        return true;
    }

    @Override
    public Component getTitle() {
        return group.getName();
    }

    @Override
    public void addWidgets() {
        add(list);
        add(scrollBar);
        add(accept);
        add(cancel);
    }

    @Override
    public void alignWidgets() {
        list.setPosAndSize(4, 22, width - 14, height - 26);
        scrollBar.setPosAndSize(width - 9, 22, 6, height - 26);
        accept.setPosAndSize(width - 40, 2, 16, 16);
        cancel.setPosAndSize(width - 20, 2, 16, 16);
        list.refreshWidgets();
    }

    private static void addGroup(Panel panel, ConfigGroup g, int depth) {
        if (depth > 0) panel.add(new GroupRow(panel, g, depth));
        for (ConfigValue<?> v : g.getValues()) panel.add(new ValueRow(panel, v, depth));
        for (ConfigGroup sub : g.getSubgroups()) addGroup(panel, sub, depth + 1);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawBackground(graphics, theme, x, y, w, h);
        theme.drawString(graphics, getTitle(), x + 6, y + 6);
    }

    /** Sets a value from text by its path below the root group (or its unique id); throws IllegalArgumentException when unknown or invalid. */
    public void setValue(String path, String text) {
        ConfigValue<?> value = group.findValue(path);
        if (value == null) throw new IllegalArgumentException("no config value " + path);
        set(value, text);
        list.refreshWidgets();
    }

    private static <T> void set(ConfigValue<T> value, String text) {
        value.setCurrentValue(value.parse(text));
    }

    /** Applies every value through its setter and runs the group's callback with true. */
    public void accept() {
        close(true);
    }

    /** Discards the edits and runs the group's callback with false. */
    public void cancel() {
        close(false);
    }

    private void close(boolean accepted) {
        if (closed) return;
        closed = true;
        group.save(accepted);
        if (Minecraft.m_91087_().f_91080_ instanceof ScreenWrapper w && w.getGui() == this) closeGui(true);
        else onClosed();
    }

    @Override
    public void onBack() {
        cancel();
    }

    /** A group heading. */
    private static class GroupRow extends Widget {
        private final ConfigGroup group;

        GroupRow(Panel panel, ConfigGroup group, int depth) {
            super(panel);
            this.group = group;
            setPosAndSize((depth - 1) * 8, 0, 100, 14);
        }

        @Override
        public Component getTitle() {
            return group.getName();
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            theme.drawString(graphics, getTitle(), x + 2, y + 3, Color4I.rgb(0xFFFF55), 0);
        }
    }

    /** One value: name on the left, value on the right; a click toggles a boolean or cycles a choice. */
    private static class ValueRow extends Button {
        private final ConfigValue<?> value;

        ValueRow(Panel panel, ConfigValue<?> value, int depth) {
            super(panel, value.getName(), dev.ftb.mods.ftblibrary.icon.Icon.empty());
            this.value = value;
            setPosAndSize(depth * 8, 0, 100, 12);
        }

        private String valueText() {
            return show(value);
        }

        private static <T> String show(ConfigValue<T> v) {
            return v.getStringForGUI(v.getValue());
        }

        /**
         * Clicks on values that are neither booleans nor choices, such as text or numbers, do
         * nothing in this stub, unlike FTB Library, where a click opens that value's own editor.
         */
        @Override
        public void onClicked(MouseButton button) {
            if (value instanceof BooleanConfig b) {
                b.setCurrentValue(!Boolean.TRUE.equals(b.getValue()));
            } else if (value instanceof EnumConfig<?> e) {
                cycle(e, button.isRight() ? -1 : 1);
            }
        }

        private static <E> void cycle(EnumConfig<E> e, int step) {
            List<E> values = e.nameMap.values;
            int i = values.indexOf(e.getValue());
            e.setCurrentValue(values.get(Math.floorMod(i + step, values.size())));
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            if (isMouseOver()) Color4I.WHITE.withAlpha(33).draw(graphics, x, y, w, h);
            theme.drawString(graphics, getTitle(), x + 4, y + 2);
            String v = valueText();
            theme.drawString(graphics, v, x + w - 4 - theme.getStringWidth(v), y + 2, Color4I.rgb(0x88C0D0), 0);
        }

        @Override
        public String describe() {
            // The path below the root group, as `set <path> <value>` takes it.
            String path = value.getPath();
            return super.describe() + " [" + path.substring(path.indexOf('.') + 1) + "] = " + valueText();
        }
    }
}
