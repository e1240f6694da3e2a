// Stand-in for FTB Library's Widget: a rectangle in a panel tree with position, size, drawing and input hooks.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class Widget {
    public Panel parent;
    public int posX, posY, width, height;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public Panel getParent() {
        return parent;
    }

    public BaseScreen getGui() {
        return parent == null ? null : parent.getGui();
    }

    public Window getScreen() {
        return getGui().getScreen();
    }

    // ---- position and size ----

    public int getPosY() {
        return posY;
    }

    /** Absolute x: the parent's x (shifted by its scroll while the parent's offset is on) plus posX. */
    public int getX() {
        return parent == null ? posX : parent.getX() + posX;
    }

    public int getY() {
        return parent == null ? posY : parent.getY() + posY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        posX = x;
    }

    public void setY(int y) {
        posY = y;
    }

    public void setWidth(int w) {
        width = Math.max(w, 0);
    }

    public void setHeight(int h) {
        height = Math.max(h, 0);
    }

    public Widget setPos(int x, int y) {
        setX(x);
        setY(y);
        return this;
    }

    public Widget setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
        return this;
    }

    public Widget setPosAndSize(int x, int y, int w, int h) {
        setPos(x, y);
        setSize(w, h);
        return this;
    }

    // ---- state ----

    public Component getTitle() {
        return Component.m_237119_();
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean shouldDraw() {
        return true;
    }

    public WidgetType getWidgetType() {
        return isEnabled() ? WidgetType.mouseOver(isMouseOver()) : WidgetType.DISABLED;
    }

    // ---- mouse ----

    public int getMouseX() {
        BaseScreen gui = getGui();
        return gui == null ? 0 : gui.getMouseX();
    }

    public int getMouseY() {
        BaseScreen gui = getGui();
        return gui == null ? 0 : gui.getMouseY();
    }

    /** True when the mouse is inside this widget and inside every panel around it. */
    public boolean isMouseOver() {
        BaseScreen gui = getGui();
        return gui != null && gui.isMouseOver(this);
    }

    public boolean checkMouseOver(int mouseX, int mouseY) {
        int ax = getX(), ay = getY();
        return mouseX >= ax && mouseY >= ay && mouseX < ax + width && mouseY < ay + height;
    }

    @Nullable
    public CursorType getCursor() {
        return null;
    }

    public boolean shouldAddMouseOverText() {
        return isEnabled() && isMouseOver();
    }

    public void addMouseOverText(TooltipList list) {
        Component title = getTitle();
        if (title != null && !title.getString().isEmpty()) list.add(title);
    }

    // ---- drawing ----

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    // ---- input; return true when consumed ----

    public boolean mousePressed(MouseButton button) {
        return false;
    }

    public void mouseReleased(MouseButton button) {
    }

    public boolean mouseScrolled(double scroll) {
        return false;
    }

    public boolean keyPressed(Key key) {
        return false;
    }

    public void keyReleased(Key key) {
    }

    public boolean charTyped(char c) {
        return false;
    }

    public void tick() {
    }

    public void onClosed() {
    }

    /**
     * Plays nothing in this stub, while FTB Library's widget plays the UI button click sound.
     */
    public void playClickSound() {
    }

    public static boolean isKeyDown(int key) {
        return Minecraft.m_91087_().m_91268_().isKeyDown(key);
    }

    public static boolean isShiftKeyDown() {
        return isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** One line for a screen dump: class, position, size and title. */
    public String describe() {
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        String title = getTitle() == null ? "" : getTitle().getString();
        return name + " @" + getX() + "," + getY() + " " + width + "x" + height + (title.isEmpty() ? "" : " \"" + title + "\"");
    }

    @Override
    public String toString() {
        return describe();
    }
}
