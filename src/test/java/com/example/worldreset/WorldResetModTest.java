/*
 * Tests the world-reset mod by pointing the game directory at a fresh temporary folder, laying out
 * world folders and config files there, constructing the mod as the server would, and then reading
 * the files back. The game directory must be set before the mod is constructed, because the mod
 * resolves every path against it. The defaults are "New World" for the live world and "New World
 * 1" for the template.
 */
package com.example.worldreset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldResetModTest {

    @TempDir
    Path gameDir;

    @BeforeEach
    void pointGameDir() {
        // GAMEDIR is shared enum state, so it is set again before each test to keep tests from
        // seeing each other's folders.
        FMLPaths.GAMEDIR.set(gameDir);
    }

    // Constructs the mod as the dedicated server does.
    private void start() {
        new WorldResetMod(BusBuilder.builder().build());
    }

    private Path write(String name, String text) throws IOException {
        Path file = gameDir.resolve(name);
        // This creates the nested parents, so a path like "New World 1/region/r.0.0.mca" can be
        // written in one call.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    private String read(String name) throws IOException {
        return Files.readString(gameDir.resolve(name));
    }

    @Test
    void firstStartWritesDefaultConfigAndReplacesLiveWorldWithTemplate() throws IOException {
        write("New World 1/level.dat", "template");
        write("New World 1/region/r.0.0.mca", "region");
        write("New World/stale.dat", "stale");

        start();

        assertEquals("template", read("New World/level.dat"));
        assertEquals("region", read("New World/region/r.0.0.mca"));
        // The stale file being gone shows that the live folder is replaced, not merged with the
        // template.
        assertFalse(Files.exists(gameDir.resolve("New World/stale.dat")));
        assertEquals("template", read("New World 1/level.dat"));
        assertFalse(Files.exists(gameDir.resolve("New World 1/stale.dat")));
        String config = read("config/worldreset.properties");
        assertTrue(config.contains("live-world-name=New World\n"), config);
        assertTrue(config.contains("template-world-name=New World 1\n"), config);
        assertTrue(config.contains("#template-world-name: the pristine backup folder"), config);
    }

    @Test
    void namesFromExistingConfigAreTrimmedAndUsed() throws IOException {
        // The properties parser trims whitespace around keys and leading spaces of values, and the
        // mod trims the trailing spaces, so the names come out as "live" and "backup".
        write("config/worldreset.properties", "live-world-name=  live  \ntemplate-world-name = backup \n");
        write("backup/level.dat", "backup");
        write("New World 1/level.dat", "template");
        write("New World/level.dat", "untouched");

        start();

        assertEquals("backup", read("live/level.dat"));
        assertEquals("untouched", read("New World/level.dat"));
    }

    @Test
    void missingTemplateOrInvalidNamesSkipTheReset() throws IOException {
        write("New World/level.dat", "live");
        start();
        assertEquals("live", read("New World/level.dat"));

        write("New World 1/level.dat", "template");
        // An empty live name, or a template name equal to the live name, must each leave both
        // worlds unchanged.
        for (String names : new String[] {"live-world-name=\n", "template-world-name=New World\n"}) {
            write("config/worldreset.properties", names);
            start();
            assertEquals("live", read("New World/level.dat"));
            assertEquals("template", read("New World 1/level.dat"));
        }
    }

    @Test
    void failedResetAbortsTheStart() throws IOException {
        write("New World 1/level.dat", "template");
        write("blocker", "a regular file");
        // "blocker" is a regular file, so the live world folder cannot be created beneath it, and
        // the copy fails.
        write("config/worldreset.properties", "live-world-name=blocker/world\n");

        RuntimeException e = assertThrows(RuntimeException.class, this::start);
        assertEquals("WorldReset mod failed during startup", e.getMessage());
    }

    @Test
    void unreadableConfigFallsBackToDefaults() throws IOException {
        // A directory at the config path cannot be read as a file, so the mod falls back to its
        // default names.
        Files.createDirectories(gameDir.resolve("config/worldreset.properties"));
        write("New World 1/level.dat", "template");

        start();

        assertEquals("template", read("New World/level.dat"));
    }
}
