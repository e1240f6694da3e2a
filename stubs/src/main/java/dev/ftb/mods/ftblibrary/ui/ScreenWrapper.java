// Stand-in for FTB Library's ScreenWrapper: the Minecraft Screen that shows a BaseScreen and feeds it input.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ScreenWrapper extends Screen {
    private final BaseScreen wrappedGui;

    public ScreenWrapper(BaseScreen gui) {
        super(Component.m_237119_());
        wrappedGui = gui;
    }

    public BaseScreen getGui() {
        return wrappedGui;
    }

    @Override
    public Component getTitle() {
        return wrappedGui.getTitle();
    }

    @Override
    protected void init() {
        wrappedGui.initGui();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The partial tick is dropped and only the GUI's own frame is drawn, whereas the library's
        // wrapper passes the partial tick on to the GUI's update.
        wrappedGui.setMousePos(mouseX, mouseY);
        wrappedGui.drawFrame(graphics);
    }

    @Override
    public void tick() {
        wrappedGui.tick();
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        wrappedGui.setMousePos((int) mouseX, (int) mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        wrappedGui.setMousePos((int) mouseX, (int) mouseY);
        return wrappedGui.mousePressed(MouseButton.get(button));
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        wrappedGui.setMousePos((int) mouseX, (int) mouseY);
        wrappedGui.mouseReleased(MouseButton.get(button));
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        wrappedGui.setMousePos((int) mouseX, (int) mouseY);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        wrappedGui.setMousePos((int) mouseX, (int) mouseY);
        return wrappedGui.mouseScrolled(delta);
    }

    /** Keys go to the GUI (escape closes menus, modal panels, then the screen through onBack). */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return wrappedGui.keyPressed(new Key(keyCode, scanCode, modifiers));
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        wrappedGui.keyReleased(new Key(keyCode, scanCode, modifiers));
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        return wrappedGui.charTyped(c);
    }

    /** A text dump of the wrapped GUI (widget tree, modal panels, context menu items). */
    @Override
    public String toString() {
        return wrappedGui.dumpTree();
    }
}
