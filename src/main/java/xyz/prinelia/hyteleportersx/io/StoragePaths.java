/*
 * Resolves the plugin's storage folder and the files inside it, and creates folders or seed files
 * on demand. getRoot picks the first available of three roots: a folder beside the plugin jar, the
 * plugin's data directory, or a folder under the universe path. The file getters resolve fixed
 * names against that root. Because the root is recomputed on every call, each getter follows
 * whichever root is valid at that moment.
 */
package xyz.prinelia.hyteleportersx.io;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;

/**
 * Centralized file paths used by HyTeleportersX.
 */
public final class StoragePaths {

    private static final HytaleLogger logger = HytaleLogger.getLogger().getSubLogger("HyTeleportersX-Storage");

    private StoragePaths() {
    }

    /**
     * The fallbacks are checked in order. The data directory is used only when no jar location
     * resolves, and the universe path only when the plugin instance or its data directory is also
     * missing.
     */
    public static Path getRoot() {
        // Always prefer a folder next to the plugin jar (e.g. mods/HyTeleportersX.jar -> mods/HyTeleportersX/)
        Path jarRoot = resolveJarDataRoot();
        if (jarRoot != null) {
            return jarRoot;
        }

        // Then the plugin data directory, if the plugin instance is available.
        Path dataDir = null;
        HyTeleportersXPlugin plugin = HyTeleportersXPlugin.getInstance();
        if (plugin != null) {
            dataDir = plugin.getDataDirectory();
        }
        if (dataDir != null) {
            return dataDir;
        }

        return Constants.UNIVERSE_PATH.resolve("HyTeleportersX");
    }

    public static Path getDbFile() {
        return getRoot().resolve("HyTeleportersX.db");
    }

    public static Path getTeleportersFile() {
        return getRoot().resolve("Teleporters.json");
    }

    public static Path getDestinationsFile() {
        return getRoot().resolve("Destinations.json");
    }

    /**
     * Returns null instead of throwing when the code source cannot be turned into a path or is not
     * a single file, as when classes run from a directory. With mods/HyTeleportersX.jar it yields
     * mods/HyTeleportersX.
     */
    private static Path resolveJarDataRoot() {
        try {
            Path jar = Path.of(StoragePaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (!Files.isRegularFile(jar)) {
                return null;
            }
            Path parent = jar.getParent();
            if (parent == null) {
                return null;
            }
            return parent.resolve("HyTeleportersX");
        } catch (Exception ignored) {
            return null;
        }
    }

    public static void ensureDirectory(Path path) {
        try {
            Files.createDirectories(path);
        } catch (IOException ignored) {
            path.toFile().mkdirs();
        }
    }

    public static void ensureRoot() {
        ensureDirectory(getRoot());
    }

    /**
     * An existing file is left untouched, and the default content is written only when the file is
     * absent. A failed write is logged, and the File handle is still returned.
     */
    public static File ensureFile(Path path, String defaultContent) {
        File file = path.toFile();
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                Files.writeString(path, defaultContent);
            } catch (IOException ex) {
                logger.at(Level.WARNING).withCause(ex).log("Failed to create file: " + path);
            }
        }
        return file;
    }

}
