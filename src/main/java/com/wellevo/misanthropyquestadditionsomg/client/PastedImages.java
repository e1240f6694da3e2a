package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.util.PastedImageFiles;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftblibrary.icon.ImageIcon;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.net.CopyChapterImageMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Turns an image on the system clipboard into a freshly placed {@link ChapterImage}.
 *
 * The clipboard is read through AWT, which cannot reach it in headless mode. {@link #allowAwt()}
 * flips the headless property back to false, which only helps if no AWT class has initialised yet.
 *
 * Pasted images are saved as PNG files in {@link PastedImageFiles#folder()} and registered as
 * dynamic textures.
 */
public final class PastedImages {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Refuse anything that would need more heap to decode than a single texture warrants. */
    private static final long MAX_DECODED_BYTES = 16L * 1024 * 1024;

    /** The longer side of a pasted image, in chapter units. */
    private static final double PASTE_SIZE = 4.0D;

    /** File names already registered as textures, so a re-scan does not register twice. */
    private static final Set<String> REGISTERED = new HashSet<>();

    private PastedImages() {
    }

    /**
     * Lets AWT query the clipboard. Warns when AWT had already settled on headless mode.
     */
    public static void allowAwt() {
        // This only takes effect if it runs before AWT has settled its headless state. The check
        // below reports when it ran too late.
        System.setProperty("java.awt.headless", "false");
        if (GraphicsEnvironment.isHeadless()) {
            LOGGER.warn("AWT was already headless before this mod loaded; clipboard image paste will not work");
        }
    }

    public static ResourceLocation textureOf(String fileName) {
        return new ResourceLocation("misanthropyquestadditionsomg", PastedImageFiles.texturePath(fileName));
    }

    /**
     * Registers every pasted image on disk that is not registered yet.
     */
    public static void registerAll() {
        Path dir = PastedImageFiles.folder();
        if (!Files.isDirectory(dir)) {
            return;
        }

        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : files.toList()) {
                String name = file.getFileName().toString();
                // Names rejected by isSafeName are never loaded.
                if (REGISTERED.contains(name) || !PastedImageFiles.isSafeName(name)) {
                    continue;
                }
                try {
                    register(name, Files.readAllBytes(file));
                } catch (IOException | RuntimeException e) {
                    // One undecodable file must not stop the rest from loading.
                    LOGGER.warn("Could not load pasted image {}", name, e);
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Could not list {}", dir, e);
        }
    }

    private static void register(String fileName, byte[] png) throws IOException {
        try (InputStream in = new ByteArrayInputStream(png)) {
            // REGISTERED is only updated after the texture is registered, so a file that fails to
            // decode is tried again on the next scan.
            Minecraft.m_91087_().m_91097_().m_118495_(
                    textureOf(fileName), new DynamicTexture(NativeImage.m_85058_(in)));
        }
        REGISTERED.add(fileName);
    }

    /**
     * Reads the clipboard and places an image from it at {@code (x, y)}.
     *
     * @return whether an image was pasted
     */
    public static boolean paste(Chapter chapter, double x, double y) {
        BufferedImage image;
        try {
            image = readClipboard();
        } catch (HeadlessException e) {
            LOGGER.warn("AWT is headless, so the system clipboard is unreachable", e);
            error("headless");
            return false;
        } catch (Throwable t) {
            // A failed clipboard read must not crash the client.
            LOGGER.warn("Clipboard read failed", t);
            // String.valueOf shows a null message as the text "null" instead of failing.
            error("failed", Component.m_237113_(String.valueOf(t.getMessage())));
            return false;
        }

        if (image == null) {
            error("no_image");
            return false;
        }

        // Four bytes per pixel, computed in long to avoid int overflow. 2048x2048 gives exactly
        // 16,777,216 bytes and is accepted, while 2049x2048 is refused.
        if ((long) image.getWidth() * image.getHeight() * 4L > MAX_DECODED_BYTES) {
            error("too_large", Component.m_237113_(image.getWidth() + "x" + image.getHeight()));
            return false;
        }

        // A random UUID name does not collide with images already in the folder.
        String fileName = UUID.randomUUID() + ".png";
        try {
            byte[] png = encode(image);
            Path dir = PastedImageFiles.folder();
            Files.createDirectories(dir);
            // The file is written before registering. If registering fails, the file stays on disk
            // and registerAll tries it again later.
            Files.write(dir.resolve(fileName), png);
            register(fileName, png);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not save pasted image {}", fileName, e);
            error("failed", Component.m_237113_(String.valueOf(e.getMessage())));
            return false;
        }

        // The image is sent only after its texture exists locally.
        send(chapter, x, y, fileName, image.getWidth(), image.getHeight());
        return true;
    }

    private static BufferedImage readClipboard() throws Exception {
        Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        if (contents == null || !contents.isDataFlavorSupported(DataFlavor.imageFlavor)) {
            return null;
        }
        Object data = contents.getTransferData(DataFlavor.imageFlavor);
        // Any other data type counts as no image.
        return data instanceof BufferedImage buffered ? buffered
                : data instanceof Image raw ? toBuffered(raw)
                : null;
    }

    private static BufferedImage toBuffered(Image raw) {
        int width = raw.getWidth(null);
        int height = raw.getHeight(null);
        // AWT reports -1 for a size it does not know yet, and such an image is treated as none.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // ARGB keeps the clipboard image's transparency.
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = out.createGraphics();
        try {
            graphics.drawImage(raw, 0, 0, null);
        } finally {
            graphics.dispose();
        }
        return out;
    }

    private static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false, rather than throwing, when no PNG writer is available.
        if (!ImageIO.write(image, "png", out)) {
            throw new IOException("no PNG encoder");
        }
        return out.toByteArray();
    }

    private static void send(Chapter chapter, double x, double y, String fileName, int pixelWidth, int pixelHeight) {
        // The size is set through the NBT the image is read back from.
        ChapterImage template = new ChapterImage(chapter);
        template.setImage(new ImageIcon(textureOf(fileName)));

        // The longer side becomes PASTE_SIZE. For example, 800x400 gives a scale of 0.005, so the
        // image is 4.0 by 2.0.
        double scale = PASTE_SIZE / Math.max(pixelWidth, pixelHeight);
        // Going through writeData first keeps every other field of the template, and only width
        // and height are replaced.
        CompoundTag tag = template.writeData(new CompoundTag());
        tag.m_128347_("width", pixelWidth * scale);
        tag.m_128347_("height", pixelHeight * scale);
        template.readData(tag);

        new CopyChapterImageMessage(template, chapter, x, y).sendToServer();
    }

    private static void error(String key, Component... args) {
        QuestScreen.displayError(Component.m_237110_("misanthropyquestadditionsomg.image." + key, (Object[]) args));
    }
}
