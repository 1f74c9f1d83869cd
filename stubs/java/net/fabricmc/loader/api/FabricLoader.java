// Stand-in for Fabric Loader's FabricLoader, not Fabric's class: the game folder's config folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Fabric creates the folder; this doesn't.
     */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Stand-in only: the stand-in game says where the game folder is. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }
}
