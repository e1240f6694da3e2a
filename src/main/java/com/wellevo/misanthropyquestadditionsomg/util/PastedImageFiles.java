package com.wellevo.misanthropyquestadditionsomg.util;

import java.nio.file.Path;
import java.util.regex.Pattern;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The pasted-image folder, the texture path template and the file name rule.
 */
public final class PastedImageFiles {
    private static final String PREFIX = "pasted/";
    /**
     * Only lowercase letters, digits, dot, underscore and hyphen, 1 to 80 characters, then ".png".
     * A matching name contains no path separator.
     */
    private static final Pattern SAFE_NAME = Pattern.compile("[a-z0-9._-]{1,80}\\.png");
    /** Matches pasted image references in the mod's namespace and captures the file name. */
    public static final Pattern REFERENCE = Pattern.compile(
            Pattern.quote("misanthropyquestadditionsomg:" + PREFIX) + "([a-z0-9._-]{1,80}\\.png)");

    private PastedImageFiles() {
    }

    /** {@code <config>/misanthropyquestadditionsomg/images}. */
    public static Path folder() {
        return FMLPaths.CONFIGDIR.get().resolve("misanthropyquestadditionsomg").resolve("images");
    }

    /** Texture path a {@code <name>.png} maps to. */
    public static String texturePath(String fileName) {
        // Does no checking. Example: "a.png" gives "pasted/a.png".
        return PREFIX + fileName;
    }

    /** True if the file name matches the allowed name rule. */
    public static boolean isSafeName(String fileName) {
        return SAFE_NAME.matcher(fileName).matches();
    }
}
