// Stand-in for Forge's FMLPaths: the game directory the host was started in and its config folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path directory) {
        gameDir = directory;
    }

    public Path get() {
        return gameDir.resolve(relative).toAbsolutePath();
    }
}
