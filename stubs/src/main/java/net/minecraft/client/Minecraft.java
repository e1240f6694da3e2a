// Stand-in for Minecraft's client (Minecraft): a plain singleton holding the open screen, font, options, player, level, textures and window, with a task queue for the client thread.
package net.minecraft.client;

import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    private static Minecraft instance;

    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** player (set by the host once the client joins its integrated server) */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen: the open screen, or null */
    public Screen f_91080_;

    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private Minecraft() {
    }

    /** getInstance: created on first use. */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** setScreen: the old screen is told it was removed; the new one is sized to the window and initialised. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null && f_91080_ != screen) f_91080_.removed();
        f_91080_ = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** Queues a task for the client thread; runTasks runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks (the host's client loop calls this each tick). */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** Draws one frame of the open screen into a new frame record and returns it. */
    public GuiGraphics renderFrame(int mouseX, int mouseY, float partialTick) {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91080_ != null) f_91080_.render(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }
}
