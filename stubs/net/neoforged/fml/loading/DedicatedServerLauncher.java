// Stand-in for the NeoForge dedicated server's start, which is not rebuilt here: it sets the game
// directory and constructs the mod with the mod event bus, as the server does, and no more.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import com.example.worldreset.WorldResetMod;

import net.neoforged.bus.api.BusBuilder;

public class DedicatedServerLauncher {

    public static void main(String[] args) {
        // The server's console shows INFO lines; log4j's default configuration shows only errors.
        System.setProperty("log4j2.level", "INFO");
        FMLPaths.GAMEDIR.set(Path.of(args.length > 0 ? args[0] : "").toAbsolutePath());
        // A failed reset lets the exception out of main, so the start ends non-zero.
        new WorldResetMod(BusBuilder.builder().build());
    }
}
