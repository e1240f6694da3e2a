package com.wellevo.misanthropyquestadditionsomg;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * Puts something on the X clipboard and holds it until standard input ends (the X clipboard is
 * served by its owner): {@code WxH} an image of that size, {@code broken} an image that cannot be read, anything else
 * that text.
 */
public final class ClipboardImage {
    public static void main(String[] args) throws Exception {
        Transferable contents;
        if (args[0].matches("\\d+x\\d+")) {
            String[] size = args[0].split("x");
            BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, 0xFFFF0000);
            contents = new Transferable() {
                public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{DataFlavor.imageFlavor}; }
                public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.imageFlavor.equals(flavor); }
                public Object getTransferData(DataFlavor flavor) { return image; }
            };
        } else if (args[0].equals("broken")) {
            contents = new Transferable() {
                public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{DataFlavor.imageFlavor}; }
                public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.imageFlavor.equals(flavor); }
                public Object getTransferData(DataFlavor flavor) throws IOException { throw new IOException("unreadable image"); }
            };
        } else {
            contents = new StringSelection(args[0]);
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
        System.out.println("clipboard ready");
        System.out.flush();
        while (System.in.read() >= 0) {
            // holds the clipboard
        }
        System.exit(0);
    }

    /** Starts the holder with the test's classpath; the caller closes its input to end it. */
    static Process hold(String what) throws Exception {
        Process process = new ProcessBuilder(List.of(
                java.nio.file.Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ClipboardImage.class.getName(), what))
                .redirectErrorStream(true).start();
        byte[] line = new byte[64];
        int n = process.getInputStream().read(line);
        if (n <= 0 || !new String(line, 0, n).contains("clipboard ready")) {
            throw new IllegalStateException("clipboard holder: " + (n <= 0 ? "no output" : new String(line, 0, n)));
        }
        return process;
    }
}
