// Host part (stands in for Minecraft's client main): the client with its integrated server in one process, driven by a script on stdin.
package host;

import com.mojang.blaze3d.platform.Window;
import dev.architectury.networking.simple.BaseC2SMessage;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ContextMenu;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.FTBQuestsNetClient;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.net.CopyChapterImageMessage;
import dev.ftb.mods.ftbquests.net.CopyQuestMessage;
import dev.ftb.mods.ftbquests.net.CreateObjectMessage;
import dev.ftb.mods.ftbquests.net.DeleteObjectMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.net.MoveMovableMessage;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import org.lwjgl.glfw.GLFW;

/**
 * Starts the mods, an integrated server and a client in one process, then reads script lines from
 * stdin and runs each one as an input or action, letting the server answer after every line.
 * Unlike Minecraft's client, which ticks 20 times a second and draws frames in its own loop from a
 * window, nothing here ticks or draws until a script line asks for it.
 */
public final class ClientMain {
    private ClientMain() {}

    /**
     * Settings as for the dedicated server ({@code host.player}, {@code host.op_level}), plus the
     * window's GUI size ({@code host.gui_width} / {@code host.gui_height}, default 640x360).
     * Script actions, one a line, are listed in the README.
     */
    public static void main(String[] args) throws Exception {
        long started = System.nanoTime();
        // -Dhost.awt_before_mods=true: AWT is touched before mods load (as by a launcher), so it keeps the
        // headless state it starts with (-Djava.awt.headless=true) whatever a mod sets later.
        if (Boolean.getBoolean("host.awt_before_mods")) java.awt.GraphicsEnvironment.isHeadless();
        // Mixin starts here (FMLClientSetupEvent is fired by Host.start on the client); Script,
        // which names the classes the mixins change, is only loaded after it.
        Host.start(Dist.CLIENT);
        Script script = new Script();
        Host.printReady(started);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = Host.readLine(in)) != null; ) {
            if (!line.isBlank()) script.run(line.strip());
        }
        script.stop();
        System.out.println("Client stopped");
        System.out.flush();
        System.exit(0);
    }

    /** The running client: the integrated server, the local player, the mouse, and the script actions. */
    static final class Script {
        private final Minecraft mc = Minecraft.m_91087_();
        private final MinecraftServer server;
        private final ServerPlayer player;
        private int mouseX, mouseY;
        private int errorsShown;
        private String lastProgress;

        Script() {
            server = ServerRunner.start(false);
            player = server.m_6846_().getPlayers().get(0);
            mc.f_91073_ = new ClientLevel();
            mc.f_91074_ = new LocalPlayer(mc.f_91073_, player.getScoreboardName(), player.m_20148_());
            Clock.startVirtual();
            // Messages the client sends reach the integrated server, which applies them; its answer
            // comes back to the client thread through FTBQuestsNetClient, as the mod pair does.
            BaseC2SMessage.serverHandler = message -> server.execute(() -> {
                Runnable answer = handle(message);
                if (answer != null) mc.execute(answer);
            });
            if (ServerQuestFile.INSTANCE != null) {
                ClientQuestFile.syncFromServer(ServerQuestFile.INSTANCE);
                // The client's copy starts as the server's: only a later change counts as one.
                lastProgress = ServerQuestFile.INSTANCE.getTeamData(player).serializeNBT().toString();
            } else {
                System.out.println("No quest book: config/ftbquests/quests/data.snbt is missing");
            }
        }

        void run(String line) {
            String[] a = line.split("\\s+");
            try {
                switch (a[0]) {
                    case "open" -> book().openQuestGui();
                    case "edit" -> book().setEditorMode(a[1].equals("on"));
                    case "key" -> key(a);
                    case "type" -> {
                        for (char c : line.substring(4).strip().toCharArray()) screen().charTyped(c, 0);
                    }
                    case "move" -> move(num(a, 1), num(a, 2));
                    case "click" -> click(num(a, 1), num(a, 2), a.length > 3 ? a[3] : "left");
                    case "drag" -> drag(num(a, 1), num(a, 2), num(a, 3), num(a, 4));
                    case "scroll" -> {
                        move(num(a, 1), num(a, 2));
                        screen().mouseScrolled(mouseX, mouseY, Double.parseDouble(a[3]));
                    }
                    case "frames" -> {
                        // Each count is one tick followed by exactly one drawn frame. In the game,
                        // ticks follow real time and several frames may be drawn per tick; here
                        // time moves only with these ticks, 50 ms each.
                        for (int i = num(a, 1); i > 0; i--) tick();
                    }
                    case "menu" -> menu(line.substring(4).strip());
                    case "set" -> configEditor().setValue(a[1], line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
                    case "accept" -> configEditor().accept();
                    case "cancel" -> configEditor().cancel();
                    case "chat" -> {
                        String command = line.substring(4).strip();
                        ServerRunner.command(command.startsWith("/") ? command.substring(1) : command, player.createCommandSourceStack());
                    }
                    case "modconfig" -> modConfig(a[1]);
                    case "dump" -> dump(a.length > 1 && a[1].equals("draw"));
                    default -> System.out.println("Unknown action: " + line);
                }
                sync();
            } catch (RuntimeException e) {
                System.out.println("Error in `" + line + "`: " + e);
                StackTraceElement[] trace = e.getStackTrace();
                for (int i = 0; i < Math.min(6, trace.length); i++) System.out.println("    at " + trace[i]);
            }
        }

        /** Closes the open screen, stops the integrated server (saving, ServerStoppedEvent). */
        void stop() throws InterruptedException {
            if (mc.f_91080_ instanceof ScreenWrapper wrapper) wrapper.getGui().closeGui(false);
            else mc.m_91152_(null);
            sync();
            ServerRunner.stop();
        }

        private ClientQuestFile book() {
            if (ClientQuestFile.INSTANCE == null) throw new IllegalStateException("no quest book loaded");
            return ClientQuestFile.INSTANCE;
        }

        private Screen screen() {
            if (mc.f_91080_ == null) throw new IllegalStateException("no screen open");
            return mc.f_91080_;
        }

        private BaseScreen gui() {
            if (screen() instanceof ScreenWrapper wrapper) return wrapper.getGui();
            throw new IllegalStateException("the open screen is " + mc.f_91080_.getClass().getSimpleName() + ", not an FTB Library screen");
        }

        private EditConfigScreen configEditor() {
            if (gui() instanceof EditConfigScreen editor) return editor;
            throw new IllegalStateException("no config editor open");
        }

        private static int num(String[] a, int i) {
            return (int) Math.round(Double.parseDouble(a[i]));
        }

        /** One client tick: START, client tasks, the screen's tick, END, then a frame drawn; the clock moves 50 ms. */
        private void tick() {
            Clock.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            mc.runTasks();
            if (mc.f_91080_ != null) mc.f_91080_.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            mc.renderFrame(mouseX, mouseY, 0f);
        }

        /** Lets the integrated server handle what was sent, then runs its answers on the client. */
        private void sync() {
            for (int i = 0; i < 3; i++) {
                ServerRunner.runOnServer(() -> {});
                mc.runTasks();
            }
            // Team progress that changed on the server reaches the client's copy (the client waits meanwhile); the
            // screen refresh that this queues runs after it.
            ServerRunner.runOnServer(() -> {
                if (ServerQuestFile.INSTANCE == null || ClientQuestFile.INSTANCE == null) return;
                TeamData team = ServerQuestFile.INSTANCE.getTeamData(player);
                String progress = team.serializeNBT().toString();
                if (!progress.equals(lastProgress)) {
                    lastProgress = progress;
                    ClientQuestFile.INSTANCE.syncTeamData(team);
                }
            });
            mc.runTasks();
        }

        private void key(String[] a) {
            int key = keyCode(a[1]);
            int mods = 0;
            List<Integer> held = new ArrayList<>();
            for (int i = 2; i < a.length; i++) {
                switch (a[i].toLowerCase(Locale.ROOT)) {
                    case "ctrl" -> { mods |= GLFW.GLFW_MOD_CONTROL; held.add(GLFW.GLFW_KEY_LEFT_CONTROL); }
                    case "shift" -> { mods |= GLFW.GLFW_MOD_SHIFT; held.add(GLFW.GLFW_KEY_LEFT_SHIFT); }
                    case "alt" -> { mods |= GLFW.GLFW_MOD_ALT; held.add(GLFW.GLFW_KEY_LEFT_ALT); }
                    default -> throw new IllegalArgumentException("unknown modifier " + a[i]);
                }
            }
            Window window = mc.m_91268_();
            held.forEach(k -> window.setKeyDown(k, true));
            window.setKeyDown(key, true);
            try {
                // Unlike GLFW, which reports the key's real scancode and sends the release only
                // when the key goes up, the scancode here is 0 and the release follows at once.
                // The keys are marked down in the window during the calls, so code that checks
                // held modifiers sees them.
                screen().keyPressed(key, 0, mods);
                if (mc.f_91080_ != null) mc.f_91080_.keyReleased(key, 0, mods);
            } finally {
                window.setKeyDown(key, false);
                held.forEach(k -> window.setKeyDown(k, false));
            }
        }

        private static int keyCode(String name) {
            try {
                // Read from the class file: reflection would initialise GLFW, which loads its native library.
                String field = "GLFW_KEY_" + name.toUpperCase(Locale.ROOT);
                for (var f : HostMixinService.readClass("org.lwjgl.glfw.GLFW", org.objectweb.asm.ClassReader.SKIP_CODE).fields) {
                    if (f.name.equals(field) && f.value instanceof Integer code) return code;
                }
                throw new ClassNotFoundException(field);
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalArgumentException("unknown key " + name);
            }
        }

        private void move(int x, int y) {
            mouseX = x;
            mouseY = y;
            screen().mouseMoved(x, y);
        }

        private void click(int x, int y, String button) {
            int id = switch (button.toLowerCase(Locale.ROOT)) {
                case "left" -> 0;
                case "right" -> 1;
                case "middle" -> 2;
                case "back" -> 3;
                case "next" -> 4;
                default -> throw new IllegalArgumentException("unknown button " + button);
            };
            move(x, y);
            // The press and the release come in one call with no tick between them, whereas in the
            // game they arrive as separate GLFW events.
            screen().mouseClicked(x, y, id);
            if (mc.f_91080_ != null) mc.f_91080_.mouseReleased(x, y, id);
        }

        /** Press at the start, four moves (a tick each), release at the end. */
        private void drag(int x1, int y1, int x2, int y2) {
            move(x1, y1);
            tick();
            screen().mouseClicked(x1, y1, 0);
            for (int step = 1; step <= 4; step++) {
                int x = x1 + (x2 - x1) * step / 4, y = y1 + (y2 - y1) * step / 4;
                int dx = x - mouseX, dy = y - mouseY;
                move(x, y);
                screen().mouseDragged(x, y, 0, dx, dy);
                tick();
            }
            screen().mouseReleased(x2, y2, 0);
        }

        private void menu(String text) {
            ContextMenu menu = gui().getContextMenu().orElseThrow(() -> new IllegalStateException("no context menu open"));
            ContextMenuItem item = menu.findItem(text).orElseThrow(() -> new IllegalArgumentException("no menu item \"" + text + "\""));
            menu.click(item, MouseButton.LEFT);
        }

        /** Opens the mod's registered config screen over the open one, as Forge's mod list does. */
        private void modConfig(String modId) {
            ConfigScreenHandler.ConfigScreenFactory factory = ModLoadingContext.of(modId)
                    .flatMap(c -> c.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class))
                    .orElseThrow(() -> new IllegalArgumentException("mod " + modId + " has no config screen"));
            mc.m_91152_(factory.screenFunction().apply(mc, mc.f_91080_));
        }

        /** Draws a frame (the clock standing still) and prints the screen. */
        private void dump(boolean everything) {
            mc.renderFrame(mouseX, mouseY, 0f);
            Screen screen = mc.f_91080_;
            System.out.println("=== screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()
                    + (screen instanceof ScreenWrapper w ? " of " + w.getGui().getClass().getSimpleName() : "")
                    + " \"" + screen.getTitle().getString() + "\""));
            if (screen instanceof ScreenWrapper wrapper) System.out.print(wrapper.getGui().dumpTree());
            System.out.println("=== drawn (mouse " + mouseX + "," + mouseY + ")");
            if (everything) {
                GuiGraphics.dump(System.out);
            } else if (GuiGraphics.current() != null) {
                for (GuiGraphics.Drawn d : GuiGraphics.current().drawn()) if (d.kind().equals("text")) System.out.println(d);
            }
            List<Component> errors = QuestScreen.DISPLAYED_ERRORS;
            for (; errorsShown < errors.size(); errorsShown++) System.out.println("=== error: " + errors.get(errorsShown).getString());
            System.out.println("=== end");
        }

        // ---- the integrated server's side of the messages ----

        /** Applies the message on the server thread and returns the answer to run on the client (or null). */
        private Runnable handle(BaseC2SMessage message) {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            if (file == null) return null;
            UUID sender = player.m_20148_();
            if (message instanceof EditObjectMessage m) {
                m.handle(player);
                return edited(file.getBase(field(m, "id")));
            }
            if (message instanceof CreateObjectMessage m) {
                QuestObjectBase object = m.handle(player);
                return object == null ? null : created(object, field(m, "extra"), sender);
            }
            if (message instanceof DeleteObjectMessage m) {
                m.handle(player);
                long id = field(m, "id");
                return file.getBase(id) == null ? () -> FTBQuestsNetClient.deleteObject(id) : null;
            }
            if (message instanceof MoveMovableMessage m) {
                m.handle(player);
                if ((int) field(m, "imageIndex") >= 0) return edited(file.getChapter(field(m, "imageChapterId")));
                long id = field(m, "id"), chapter = field(m, "chapterId");
                double x = field(m, "x"), y = field(m, "y");
                return () -> FTBQuestsNetClient.moveQuest(id, chapter, x, y);
            }
            if (message instanceof CopyQuestMessage m) {
                Quest copy = m.handle(player);
                if (copy == null) return null;
                List<Runnable> answers = new ArrayList<>(List.of(created(copy, null, sender)));
                for (Task task : copy.getTasks()) answers.add(created(task, typeTag(task.getType().getTypeForNBT()), sender));
                for (Reward reward : copy.getRewards()) answers.add(created(reward, typeTag(reward.getTypeForNBT()), sender));
                return () -> answers.forEach(Runnable::run);
            }
            if (message instanceof CopyChapterImageMessage m) {
                ChapterImage image = m.handle(player);
                return image == null ? null : edited(image.getChapter());
            }
            file.handleMessage(message);
            return null;
        }

        private static Runnable edited(QuestObjectBase object) {
            if (object == null) return null;
            CompoundTag data = new CompoundTag();
            object.writeData(data);
            long id = object.id;
            return () -> FTBQuestsNetClient.editObject(id, data);
        }

        private static Runnable created(QuestObjectBase object, CompoundTag extra, UUID sender) {
            CompoundTag data = new CompoundTag();
            object.writeData(data);
            long id = object.id, parent = object.getParentID();
            var type = object.getObjectType();
            CompoundTag extraCopy = extra == null ? new CompoundTag() : extra.m_6426_();
            return () -> FTBQuestsNetClient.createObject(id, parent, type, data, extraCopy, sender);
        }

        private static CompoundTag typeTag(String type) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("type", type);
            return tag;
        }

        /** A message's private field (the stand-in messages keep their content private, as the real ones do). */
        @SuppressWarnings("unchecked")
        private static <T> T field(Object message, String name) {
            try {
                Field f = message.getClass().getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("message " + message.getClass().getSimpleName() + " has no field " + name, e);
            }
        }
    }
}
