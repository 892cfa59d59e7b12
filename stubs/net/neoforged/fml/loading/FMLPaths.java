// Stand-in for NeoForge's FMLPaths, which no registry here serves: only the game directory,
// which the server sets as it starts.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path;

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
