/*
 * On a dedicated server, replaces a configured live world folder with a fresh copy of a template
 * folder each time the mod is constructed. The constructor calls resetWorld, which reads both
 * folder names from a properties file (writing one with defaults on first run), checks them,
 * deletes the live folder and then copies the template tree into its place. Failures while
 * deleting or copying propagate to the constructor and stop startup. Bad names or a missing
 * template only log a warning and leave the live folder as it is.
 */
package com.example.worldreset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dist setting limits loading to dedicated servers, so clients never run the reset.
 */
@Mod(value = WorldResetMod.MODID, dist = Dist.DEDICATED_SERVER)
public class WorldResetMod {

    public static final String MODID = "worldreset";

    private static final Logger LOGGER = LogManager.getLogger("WorldReset");

    /**
     * These defaults serve both as fallbacks when a key is absent and as the values written into a
     * newly created config file.
     */
    private static final String DEFAULT_LIVE_WORLD_NAME = "New World";
    private static final String DEFAULT_TEMPLATE_WORLD_NAME = "New World 1";
    private static final String CONFIG_FILE_NAME = "worldreset.properties";

    public WorldResetMod(IEventBus modEventBus) {
        // Runs during mod construction, so the live world folder is replaced from the
        // template on every server start.
        try {
            resetWorld();
        } catch (Exception e) {
            // Throwing here aborts server startup entirely, so a failed reset is noticed.
            LOGGER.error("[WorldReset] World reset failed - aborting startup so you notice.", e);
            throw new RuntimeException("WorldReset mod failed during startup", e);
        }
    }

    private void resetWorld() throws IOException {
        Path gameDir = FMLPaths.GAMEDIR.get();

        Properties config = loadOrCreateConfig(gameDir);
        // Trimming turns a key that is present but blank, such as "live-world-name=   ", into an
        // empty string, which the validity check below rejects.
        String liveWorldName = config.getProperty("live-world-name", DEFAULT_LIVE_WORLD_NAME).trim();
        String templateWorldName = config.getProperty("template-world-name", DEFAULT_TEMPLATE_WORLD_NAME).trim();

        Path liveWorld = gameDir.resolve(liveWorldName);
        Path templateWorld = gameDir.resolve(templateWorldName);

        LOGGER.info("[WorldReset] Game directory:     {}", gameDir);
        LOGGER.info("[WorldReset] Live world folder:   {}", liveWorld);
        LOGGER.info("[WorldReset] Template world folder:{}", templateWorld);

        // An empty name would resolve to the game directory itself, and identical names would
        // delete the template before copying it.
        if (liveWorldName.isEmpty() || templateWorldName.isEmpty() || liveWorld.equals(templateWorld)) {
            LOGGER.warn("[WorldReset] Invalid world folder names ('{}' / '{}'). Skipping reset.",
                    liveWorldName, templateWorldName);
            return;
        }

        // A regular file with the template's name counts as missing, because only a directory can
        // be copied as a world.
        if (!Files.isDirectory(templateWorld)) {
            LOGGER.warn("[WorldReset] Template world '{}' was not found at {}. Skipping reset - "
                    + "the server will use whatever is currently in '{}' (or generate a brand new world "
                    + "if that folder is also missing). Create the template folder to enable resetting.",
                    templateWorldName, templateWorld, liveWorldName);
            return;
        }

        // Deleting first matters: the copy only overwrites matching files, so region or player
        // files absent from the template would otherwise survive the reset.
        if (Files.exists(liveWorld)) {
            LOGGER.info("[WorldReset] Deleting existing live world folder...");
            deleteRecursively(liveWorld);
        }

        LOGGER.info("[WorldReset] Copying template world into place...");
        copyRecursively(templateWorld, liveWorld);

        LOGGER.info("[WorldReset] Done. '{}' now matches the template '{}'.", liveWorldName, templateWorldName);
    }

    /**
     * On an IOException the method still returns props, which may be empty or partly loaded, and
     * getProperty then falls back to the defaults for any missing key.
     */
    private Properties loadOrCreateConfig(Path gameDir) {
        Path configDir = gameDir.resolve("config");
        Path configFile = configDir.resolve(CONFIG_FILE_NAME);

        Properties props = new Properties();
        try {
            if (Files.exists(configFile)) {
                try (InputStream in = Files.newInputStream(configFile)) {
                    props.load(in);
                }
            } else {
                // First run: write out the default config and explain what it's for, so
                // the server operator knows what they can change.
                Files.createDirectories(configDir);
                // Filling props here also makes the first run use the defaults without reading the
                // file back.
                props.setProperty("live-world-name", DEFAULT_LIVE_WORLD_NAME);
                props.setProperty("template-world-name", DEFAULT_TEMPLATE_WORLD_NAME);
                try (OutputStream out = Files.newOutputStream(configFile)) {
                    props.store(out, "WorldReset config. Folder names are relative to the server's root/game directory.\n"
                            + "live-world-name: the folder your server.properties \"level-name\" points at (gets replaced).\n"
                            + "template-world-name: the pristine backup folder that gets copied over the live one on every start.");
                }
            }
        } catch (IOException e) {
            LOGGER.warn("[WorldReset] Could not read or create {}, falling back to defaults ('{}' / '{}').",
                    configFile, DEFAULT_LIVE_WORLD_NAME, DEFAULT_TEMPLATE_WORLD_NAME, e);
        }
        return props;
    }

    private static void deleteRecursively(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            // Reverse natural order puts every path after its children, since a parent is a prefix
            // of its descendants and sorts first. For world, world/region and
            // world/region/r.0.0.mca, deletion runs file, region, world, so each directory is
            // already empty when it is deleted.
            walk.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.delete(path);
                } catch (IOException e) {
                    // The lambda cannot throw checked exceptions, so the failure is wrapped, which
                    // stops the walk and reaches the constructor's catch.
                    throw new RuntimeException("Failed to delete " + path, e);
                }
            });
        }
    }

    private static void copyRecursively(Path source, Path target) throws IOException {
        try (Stream<Path> walk = Files.walk(source)) {
            walk.forEach(src -> {
                try {
                    // The source root relativizes to an empty path and resolves to target itself,
                    // so the live folder is created first. A file like template/region/r.0.0.mca
                    // maps to live/region/r.0.0.mca.
                    Path dst = target.resolve(source.relativize(src));
                    if (Files.isDirectory(src)) {
                        Files.createDirectories(dst);
                    } else {
                        Files.createDirectories(dst.getParent());
                        // COPY_ATTRIBUTES carries file timestamps over to the copies.
                        Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                } catch (IOException e) {
                    throw new RuntimeException("Failed to copy " + src, e);
                }
            });
        }
    }
}
