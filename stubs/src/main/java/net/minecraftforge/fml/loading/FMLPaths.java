// Stand-in for FML's FMLPaths: the game directory is the working directory, configs under config/.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path game = Paths.get("").toAbsolutePath();
        return relative.isEmpty() ? game : game.resolve(relative);
    }
}
