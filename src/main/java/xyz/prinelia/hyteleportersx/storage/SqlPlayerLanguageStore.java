/*
 * Keeps each player's chosen language code in one SQL table, on SQLite or MariaDB, with two
 * in-memory sets in front of it. getLanguage answers from the cache first, then from the missing
 * set, and queries the database only when neither knows the player. setLanguage updates both sets
 * at once and hands the real write to a single background thread. The constructor opens the one
 * shared connection and creates the table, and close waits for queued writes before closing that
 * connection, so close should be the last call.
 */
package xyz.prinelia.hyteleportersx.storage;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nullable;

import com.hypixel.hytale.logger.HytaleLogger;

public final class SqlPlayerLanguageStore implements PlayerLanguageStore {
    private static final HytaleLogger logger = HytaleLogger.getLogger().getSubLogger("HyTeleportersX-LangIO");
    private final Connection connection;
    private final String tableName;
    private final boolean sqlite;
    /**
     * Language codes known per player, either read from the table or last set. Blank results never
     * land here because they go to missing instead.
     */
    private final ConcurrentHashMap<UUID, String> cache = new ConcurrentHashMap<>();
    /**
     * Players known to have no stored language. An entry here makes getLanguage return null
     * without a query.
     */
    private final Set<UUID> missing = ConcurrentHashMap.newKeySet();
    /**
     * A single thread runs writes one at a time in the order setLanguage queued them, so a later
     * language for the same player also overwrites an earlier one in the table.
     */
    private final ExecutorService ioPool;

    public SqlPlayerLanguageStore(SqlConfig config) throws SQLException {
        loadDriver(config);
        this.connection = DriverManager.getConnection(
                buildJdbcUrl(config),
                config.username(),
                config.password());
        this.tableName = config.tablePrefix() + "player_languages";
        // A null type counts as SQLite, the same default buildJdbcUrl and loadDriver use. Any
        // other value, whatever its text, is handled as MariaDB.
        this.sqlite = config.type() == null || "sqlite".equalsIgnoreCase(config.type());
        // The daemon thread does not keep the JVM alive on its own; close is what waits for
        // pending writes.
        this.ioPool = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "HyTeleportersX-LangIO");
            t.setDaemon(true);
            return t;
        });
        // If creating the table fails, the connection is closed before rethrowing, because no
        // object is returned that could close it later.
        try {
            initSchema();
        } catch (SQLException ex) {
            connection.close();
            throw ex;
        }
    }

    @Override
    public @Nullable String getLanguage(UUID playerUuid) {
        if (playerUuid == null) {
            return null;
        }
        String cached = cache.get(playerUuid);
        if (cached != null) {
            return cached;
        }
        if (missing.contains(playerUuid)) {
            return null;
        }

        String found = null;
        // The table name is concatenated, while the UUID is bound in the same string form the
        // upserts store, so lookups match saved rows.
        String sql = "SELECT language FROM " + tableName + " WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    found = rs.getString("language");
                }
            }
        } catch (SQLException ex) {
            // A failed query marks nothing, so the next lookup asks the database again.
            return null;
        }

        // An absent row marks the player missing. It is not queried again until setLanguage is
        // called.
        if (found == null || found.isBlank()) {
            missing.add(playerUuid);
            return null;
        }
        // A language set while the query ran stays.
        String set = cache.putIfAbsent(playerUuid, found);
        // putIfAbsent returns the value setLanguage stored during the query, and that newer value
        // wins over the row just read.
        return set != null ? set : found;
    }

    @Override
    public void setLanguage(UUID playerUuid, String languageCode) {
        if (playerUuid == null) {
            return;
        }
        // Example: " EN_us " becomes "en_us". Null or whitespace-only input drops the cached value
        // and marks the player missing, but queues no database write, so an existing row is left
        // in the table.
        String normalized = languageCode == null ? null : languageCode.trim().toLowerCase();
        if (normalized == null || normalized.isEmpty()) {
            cache.remove(playerUuid);
            missing.add(playerUuid);
            return;
        }

        // The cache is updated before the async write, so getLanguage returns the new value at
        // once, even if the write later fails. A failed write is logged.
        cache.put(playerUuid, normalized);
        missing.remove(playerUuid);

        // The write uses the normalized code, the same value just put in the cache.
        ioPool.execute(() -> saveLanguage(playerUuid, normalized));
    }

    @Override
    public void close() {
        // Queued saves finish before the connection closes, so a language set just before a
        // shutdown is kept.
        ioPool.shutdown();
        try {
            // Waits at most five seconds; the connection is closed afterward either way.
            ioPool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag for the caller and still goes on to close the
            // connection.
            Thread.currentThread().interrupt();
        }
        try {
            connection.close();
        } catch (SQLException ignored) {
        }
    }

    private void saveLanguage(UUID playerUuid, String languageCode) {
        // The dialect follows the flag set in the constructor, because the two databases spell an
        // upsert differently.
        if (sqlite) {
            upsertSqlite(playerUuid, languageCode);
        } else {
            upsertMaria(playerUuid, languageCode);
        }
    }

    private void upsertSqlite(UUID playerUuid, String languageCode) {
        // On a clash with the player_uuid primary key, the existing row's language is replaced by
        // the value from this insert (excluded).
        String sql = "INSERT INTO " + tableName +
                " (player_uuid, language) VALUES (?, ?) ON CONFLICT(player_uuid) DO UPDATE SET language = excluded.language";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, languageCode);
            ps.executeUpdate();
        } catch (SQLException ex) {
            logger.at(Level.WARNING).withCause(ex).log("Could not save the language of " + playerUuid);
        }
    }

    private void upsertMaria(UUID playerUuid, String languageCode) {
        // VALUES(language) is the value from this insert, so an existing row for the player is
        // updated in place. A failure is only logged, and the cache keeps the new value.
        String sql = "INSERT INTO " + tableName +
                " (player_uuid, language) VALUES (?, ?) ON DUPLICATE KEY UPDATE language = VALUES(language)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, languageCode);
            ps.executeUpdate();
        } catch (SQLException ex) {
            logger.at(Level.WARNING).withCause(ex).log("Could not save the language of " + playerUuid);
        }
    }

    private void initSchema() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            if (sqlite) {
                // player_uuid is the primary key, which is what makes both upserts hit an existing
                // row instead of adding a second one.
                stmt.executeUpdate(
                        "CREATE TABLE IF NOT EXISTS " + tableName +
                                " (player_uuid TEXT PRIMARY KEY," +
                                "language TEXT NOT NULL)");
            } else {
                // VARCHAR(36) fits the 36-character UUID string, and language codes are limited to
                // 16 characters here.
                stmt.executeUpdate(
                        "CREATE TABLE IF NOT EXISTS " + tableName +
                                " (player_uuid VARCHAR(36) PRIMARY KEY," +
                                "language VARCHAR(16) NOT NULL)");
            }
        }
    }

    static String buildJdbcUrl(SqlConfig config) {
        String type = config.type() == null ? "sqlite" : config.type().toLowerCase();
        if ("sqlite".equals(type)) {
            Path dbPath = resolveSqlitePath(config.sqliteFile());
            return "jdbc:sqlite:" + dbPath.toAbsolutePath();
        }
        String host = config.host() == null || config.host().isEmpty() ? "localhost" : config.host();
        int port = config.port() <= 0 ? 3306 : config.port();
        String database = config.database() == null || config.database().isEmpty() ? "hyteleportersx" : config.database();
        String params = config.parameters() == null ? "" : config.parameters().trim();
        String sslPart = "useSSL=" + config.useSsl();
        StringBuilder query = new StringBuilder();
        if (params.isEmpty()) {
            query.append(sslPart);
        } else if (params.contains("useSSL")) {
            query.append(params);
        } else {
            query.append(sslPart).append("&").append(params);
        }
        return "jdbc:mariadb://" + host + ":" + port + "/" + database + "?" + query;
    }

    private static Path resolveSqlitePath(String sqliteFile) {
        // Uses the same rule as SqlDataStore, so both stores find the SQLite file the same way.
        return SqlDataStore.resolveSqlitePath(sqliteFile);
    }

    /**
     * Loading the class by name registers the driver with DriverManager. A missing class is
     * ignored here and shows up instead as getConnection finding no suitable driver.
     */
    private static void loadDriver(SqlConfig config) {
        String type = config.type() == null ? "sqlite" : config.type().toLowerCase();
        try {
            if ("sqlite".equals(type)) {
                Class.forName("org.sqlite.JDBC");
            } else {
                Class.forName("org.mariadb.jdbc.Driver");
            }
        } catch (ClassNotFoundException ignored) {
        }
    }
}
