/*
 * Reads the server settings from config.json with Gson and exposes them through getters only. The
 * plugin calls load at setup and on reload; a reload swaps in a new instance rather than editing
 * this one. TeleporterService reads the storage type, SQL settings, cooldown and limits, and
 * LanguageManager reads the default language and SQL settings.
 */
package xyz.prinelia.hyteleportersx.config;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import xyz.prinelia.hyteleportersx.io.StoragePaths;
import xyz.prinelia.hyteleportersx.storage.SqlConfig;

/**
 * Server settings from config.json under the storage root. Keys are the field names in upper camel
 * case (e.g. "MaxTeleportersPerPlayer"); a key absent from the file keeps the default below. A
 * negative limit means no limit.
 */
public final class HyTeleporterConfig {

    /**
     * One Gson both writes the defaults and reads the file, so the key names always match. Pretty
     * printing keeps the written file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .setPrettyPrinting()
            .create();

    /**
     * LanguageManager trims and lower-cases this value. A code that it did not load falls back to
     * "en-us".
     */
    private String defaultLanguage = "en-us";
    /** "json", "sqlite" or "mariadb". */
    private String storageType = "json";
    /**
     * The type given here is replaced in sql(), so only the other settings from the file take
     * effect.
     */
    private SqlConfig sql = new SqlConfig("sqlite", "localhost", 3306, "hyteleportersx", "root", "",
            "hytx_", "", false, "");
    /**
     * isOnCrossWorldCooldown multiplies this by 1000. For example, 30 gives a 30000 ms window.
     * With zero or a negative value, no player is ever on cooldown.
     */
    private int crossWorldCooldownSeconds = 30;

    /**
     * This is checked before the category limits, and the bridge's "hyteleportersx.limit" meta
     * value takes precedence over it. With 10, an owner of 10 non-server teleporters is refused.
     */
    private int maxTeleportersPerPlayer = 10;
    /**
     * The private, restricted and public limits are checked only after the total passes. The
     * bridge meta "hyteleportersx.limit.<category>" takes precedence over each of them.
     */
    private int maxPrivateTeleporters = 5;
    private int maxRestrictedTeleporters = 5;
    private int maxPublicTeleporters = 10;

    private boolean allowPrivateTeleporters = true;
    private boolean allowPartyOnlyTeleporters = true;
    private boolean allowOwnerOnlyTeleporters = true;
    private boolean allowInteractionLocked = true;
    private boolean allowBreakLocked = true;
    private boolean displayWorldEnabled = true;
    private boolean displayCoordinatesEnabled = true;
    private boolean allowSelfDestruct = true;
    private boolean allowSingleUse = true;
    private boolean allowHideMapWaypoint = true;
    private boolean allowPublicDestinationChange = true;
    private boolean allowPlayerCoordinatePrivacy = true;

    private boolean defaultPrivate = false;
    private boolean defaultPartyOnly = false;
    private boolean defaultOwnerOnly = false;
    private boolean defaultInteractionLocked = false;
    private boolean defaultBreakLocked = false;
    private boolean defaultSelfDestruct = false;
    private boolean defaultSingleUse = false;
    private boolean defaultHideMapWaypoint = false;
    private boolean defaultAllowAnyoneChangeDestination = false;

    /**
     * Reads config.json under StoragePaths.getRoot(), writing the defaults there first when the
     * file is absent. An unreadable file is reported to the caller.
     */
    @Nonnull
    public static HyTeleporterConfig load() throws IOException {
        Path path = StoragePaths.getRoot().resolve("config.json");
        StoragePaths.ensureFile(path, GSON.toJson(new HyTeleporterConfig()));
        // A file holding no JSON value makes fromJson return null, which is why the next line
        // falls back to the defaults. Malformed JSON throws a RuntimeException, and the plugin
        // catches it and keeps its current settings.
        HyTeleporterConfig config = GSON.fromJson(Files.readString(path), HyTeleporterConfig.class);
        return config != null ? config : new HyTeleporterConfig();
    }

    public String defaultLanguage() { return defaultLanguage; }
    public String storageType() { return storageType; }
    public int crossWorldCooldownSeconds() { return crossWorldCooldownSeconds; }

    /**
     * The SQL settings, typed "mariadb" when that is the storage type and "sqlite" otherwise, so
     * player languages go to the SQLite file even with JSON storage.
     */
    public SqlConfig sql() {
        // The check ignores case: "MariaDB" gives "mariadb", while "json" or "sqlite" give
        // "sqlite".
        String type = "mariadb".equalsIgnoreCase(storageType) ? "mariadb" : "sqlite";
        // A new SqlConfig is built on each call. A null TablePrefix read from the file becomes an
        // empty prefix.
        return new SqlConfig(type, sql.host(), sql.port(), sql.database(), sql.username(), sql.password(),
                sql.tablePrefix() == null ? "" : sql.tablePrefix(), sql.parameters(), sql.useSsl(), sql.sqliteFile());
    }

    public int maxTeleportersPerPlayer() { return maxTeleportersPerPlayer; }
    public int maxPrivateTeleporters() { return maxPrivateTeleporters; }
    public int maxRestrictedTeleporters() { return maxRestrictedTeleporters; }
    public int maxPublicTeleporters() { return maxPublicTeleporters; }

    public boolean allowPrivateTeleporters() { return allowPrivateTeleporters; }
    public boolean allowPartyOnlyTeleporters() { return allowPartyOnlyTeleporters; }
    public boolean allowOwnerOnlyTeleporters() { return allowOwnerOnlyTeleporters; }
    public boolean allowInteractionLocked() { return allowInteractionLocked; }
    public boolean allowBreakLocked() { return allowBreakLocked; }
    public boolean displayWorldEnabled() { return displayWorldEnabled; }
    public boolean displayCoordinatesEnabled() { return displayCoordinatesEnabled; }
    public boolean allowSelfDestruct() { return allowSelfDestruct; }
    public boolean allowSingleUse() { return allowSingleUse; }
    public boolean allowHideMapWaypoint() { return allowHideMapWaypoint; }
    public boolean allowPublicDestinationChange() { return allowPublicDestinationChange; }
    public boolean allowPlayerCoordinatePrivacy() { return allowPlayerCoordinatePrivacy; }

    public boolean defaultPrivate() { return defaultPrivate; }
    public boolean defaultPartyOnly() { return defaultPartyOnly; }
    public boolean defaultOwnerOnly() { return defaultOwnerOnly; }
    public boolean defaultInteractionLocked() { return defaultInteractionLocked; }
    public boolean defaultBreakLocked() { return defaultBreakLocked; }
    public boolean defaultSelfDestruct() { return defaultSelfDestruct; }
    public boolean defaultSingleUse() { return defaultSingleUse; }
    public boolean defaultHideMapWaypoint() { return defaultHideMapWaypoint; }
    public boolean defaultAllowAnyoneChangeDestination() { return defaultAllowAnyoneChangeDestination; }
}
