// Stand-in for FTB Library's BaseScreen: the root panel of a GUI, with mouse state, modal panel stack, context menu and tooltips.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class BaseScreen extends Panel {
    /** Open modal panels, the top-most first. */
    private final Deque<ModalPanel> modalPanels = new ArrayDeque<>();
    private ContextMenu contextMenu;
    private final Screen prevScreen;
    private int mouseX, mouseY;

    public BaseScreen() {
        super(null);
        onlyRenderWidgetsInside = false;
        setSize(176, 166);
        prevScreen = Minecraft.m_91087_().f_91080_;
    }

    @Override
    public BaseScreen getGui() {
        return this;
    }

    @Override
    public Window getScreen() {
        return Minecraft.m_91087_().m_91268_();
    }

    public Theme getTheme() {
        return Theme.DEFAULT;
    }

    // ---- lifecycle ----

    /** Sizes the screen; false skips building the widgets. */
    public boolean onInit() {
        return true;
    }

    /** Runs when the wrapper is shown or resized: onInit, centre on the window, build the widgets. */
    public void initGui() {
        if (!onInit()) return;
        Window window = getScreen();
        posX = (window.m_85445_() - width) / 2;
        posY = (window.m_85446_() - height) / 2;
        refreshWidgets();
    }

    /** Rebuilds the screen; child panels that its addWidgets added unbuilt are built before the layout. */
    @Override
    public void refreshWidgets() {
        clearWidgets();
        addWidgets();
        for (Widget w : new ArrayList<>(widgets)) {
            if (w instanceof Panel p && p.getWidgets().isEmpty()) p.refreshWidgets();
        }
        alignWidgets();
    }

    public void setFullscreen() {
        setSize(getScreen().m_85445_(), getScreen().m_85446_());
    }

    /** Shows this screen; closing it returns to the screen that was open when it was made. */
    public void openGui() {
        Minecraft.m_91087_().m_91152_(new ScreenWrapper(this));
    }

    /** Closes this screen, back to the screen it was opened over, or to none. */
    public void closeGui(boolean openPrevScreen) {
        onClosed();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ScreenWrapper w && w.getGui() == this) {
            mc.m_91152_(openPrevScreen ? prevScreen : null);
        }
    }

    public void onBack() {
        closeGui(true);
    }

    // ---- mouse ----

    public void setMousePos(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    @Override
    public int getMouseX() {
        return mouseX;
    }

    @Override
    public int getMouseY() {
        return mouseY;
    }

    /** True when the mouse is over the widget, over all its panels, and not over a menu or modal panel above it. */
    public boolean isMouseOver(Widget widget) {
        if (!widget.checkMouseOver(mouseX, mouseY)) return false;
        Widget layer = widget;
        for (Panel p = widget.parent; p != null && p != this; p = p.parent) {
            // the panel's own box, not shifted by its own scroll
            if (!p.checkMouseOver(mouseX + p.getOffsetX(), mouseY + p.getOffsetY())) return false;
            layer = p;
        }
        if (layer == contextMenu) return true;
        if (contextMenu != null && contextMenu.checkMouseOver(mouseX, mouseY)) return false;
        for (ModalPanel m : modalPanels) {
            if (m == layer) return true;
            if (m.checkMouseOver(mouseX, mouseY)) return false;
        }
        return true;
    }

    // ---- modal panels ----

    public void pushModalPanel(ModalPanel panel) {
        modalPanels.remove(panel);
        modalPanels.addFirst(panel);
        panel.refreshWidgets();
    }

    /** Removes and returns the top modal panel, or null when none is open. */
    public ModalPanel popModalPanel() {
        ModalPanel panel = modalPanels.pollFirst();
        if (panel != null) panel.onClosed();
        return panel;
    }

    public boolean anyModalPanelOpen() {
        return !modalPanels.isEmpty();
    }

    // ---- context menu ----

    /** Opens a menu of the items at the mouse and returns it. */
    public ContextMenu openContextMenu(List<ContextMenuItem> items) {
        ContextMenu menu = new ContextMenu(this, items);
        openContextMenu(menu);
        return menu;
    }

    public void openContextMenu(ContextMenu menu) {
        if (contextMenu != null) contextMenu.onClosed();
        contextMenu = menu;
        menu.refreshWidgets();
        Window window = getScreen();
        int x = Math.max(0, Math.min(mouseX, window.m_85445_() - menu.width));
        int y = Math.max(0, Math.min(mouseY, window.m_85446_() - menu.height));
        menu.setPos(x - getX(), y - getY());
    }

    public void closeContextMenu() {
        if (contextMenu != null) {
            ContextMenu menu = contextMenu;
            contextMenu = null;
            menu.onClosed();
        }
    }

    public Optional<ContextMenu> getContextMenu() {
        return Optional.ofNullable(contextMenu);
    }

    // ---- drawing ----

    /** Draws one frame: background and widgets, foreground, modal panels, context menu, then the tooltip. */
    public void drawFrame(GuiGraphics graphics) {
        Theme theme = getTheme();
        GuiHelper.setupDrawing();
        int x = getX(), y = getY();
        draw(graphics, theme, x, y, width, height);
        drawForeground(graphics, theme, x, y, width, height);
        List<ModalPanel> bottomUp = new ArrayList<>(modalPanels);
        java.util.Collections.reverse(bottomUp);
        for (ModalPanel m : bottomUp) m.draw(graphics, theme, m.getX(), m.getY(), m.width, m.height);
        if (contextMenu != null) contextMenu.draw(graphics, theme, contextMenu.getX(), contextMenu.getY(), contextMenu.width, contextMenu.height);
        TooltipList tooltip = new TooltipList();
        inputLayer().addMouseOverText(tooltip);
        if (!tooltip.shouldRender()) return;
        int tw = 0;
        for (Component line : tooltip.getLines()) tw = Math.max(tw, theme.getStringWidth(line));
        int lh = theme.getFontHeight() + 1;
        int tx = mouseX + 12, ty = mouseY - 12;
        Color4I.rgba(0xF0100010).draw(graphics, tx - 3, ty - 3, tw + 6, tooltip.getLines().size() * lh + 5);
        for (Component line : tooltip.getLines()) {
            theme.drawString(graphics, line, tx, ty);
            ty += lh;
        }
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawGui(graphics, x, y, w, h, WidgetType.NORMAL);
    }

    public void drawForeground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    // ---- input: the context menu first, then modal panels, then the widgets; mouse back = onBack ----

    /** The panel that input goes to first: the context menu, the top modal panel under the mouse, or this. */
    private Panel inputLayer() {
        if (contextMenu != null) return contextMenu;
        for (ModalPanel m : modalPanels) {
            if (m.checkMouseOver(mouseX, mouseY)) return m;
        }
        return this;
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (contextMenu != null) {
            if (contextMenu.checkMouseOver(mouseX, mouseY)) {
                contextMenu.mousePressed(button);
            } else {
                closeContextMenu();
            }
            return true;
        }
        if (button == MouseButton.BACK) {
            onBack();
            return true;
        }
        for (ModalPanel m : new ArrayList<>(modalPanels)) {
            if (m.mousePressed(button)) return true;
            if (m.checkMouseOver(mouseX, mouseY)) return true;
        }
        return super.mousePressed(button);
    }

    @Override
    public void mouseReleased(MouseButton button) {
        for (ModalPanel m : new ArrayList<>(modalPanels)) m.mouseReleased(button);
        super.mouseReleased(button);
    }

    @Override
    public boolean mouseScrolled(double scroll) {
        Panel layer = inputLayer();
        if (layer != this) return layer.mouseScrolled(scroll);
        return super.mouseScrolled(scroll);
    }

    @Override
    public boolean keyPressed(Key key) {
        if (contextMenu != null) {
            if (key.esc()) {
                closeContextMenu();
                return true;
            }
            if (contextMenu.keyPressed(key)) return true;
        }
        for (ModalPanel m : new ArrayList<>(modalPanels)) {
            if (m.keyPressed(key)) return true;
        }
        if (key.esc() && !modalPanels.isEmpty()) {
            popModalPanel();
            return true;
        }
        if (super.keyPressed(key)) return true;
        if (key.esc()) {
            onBack();
            return true;
        }
        return false;
    }

    @Override
    public void keyReleased(Key key) {
        for (ModalPanel m : new ArrayList<>(modalPanels)) m.keyReleased(key);
        super.keyReleased(key);
    }

    @Override
    public boolean charTyped(char c) {
        for (ModalPanel m : new ArrayList<>(modalPanels)) {
            if (m.charTyped(c)) return true;
        }
        return super.charTyped(c);
    }

    @Override
    public void tick() {
        super.tick();
        for (ModalPanel m : new ArrayList<>(modalPanels)) m.tick();
    }

    /** The screen as text: the widget tree, open modal panels and context menu items. */
    public String dumpTree() {
        StringBuilder out = new StringBuilder();
        describeTree(out, "");
        for (ModalPanel m : modalPanels) {
            out.append("modal: ");
            m.describeTree(out, "");
        }
        if (contextMenu != null) {
            out.append("context menu:\n");
            for (ContextMenuItem item : contextMenu.getItems()) out.append("  ").append(item).append('\n');
        }
        return out.toString();
    }
}
