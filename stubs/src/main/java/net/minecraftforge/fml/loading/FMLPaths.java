// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths: the game and config directories, set by the host runner.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private Path path;

    public Path get() {
        return path;
    }

    public static void setGameDir(Path gameDir) {
        GAMEDIR.path = gameDir;
        CONFIGDIR.path = gameDir.resolve("config");
    }
}
