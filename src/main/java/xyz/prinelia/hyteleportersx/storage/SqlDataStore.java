package xyz.prinelia.hyteleportersx.storage;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.data.DestinationRecord;
import xyz.prinelia.hyteleportersx.data.SubownerRule;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;
import xyz.prinelia.hyteleportersx.io.StoragePaths;

/**
 * Teleporters, their subowners and hidden warps in SQLite or MariaDB, in the tables
 * prefix+teleporters, prefix+teleporter_subowners and prefix+destinations. One connection is held
 * until close(), and calls are serialized on this store. A save makes its tables match the map
 * exactly, inside one transaction: rows are upserted, then rows whose key is not in the map are
 * deleted.
 */
public final class SqlDataStore implements TeleporterDataStore {

    /**
     * Teleporter columns in the order rows are written and read. The first column is the key.
     */
    private static final List<String> TELEPORTER_COLUMNS = List.of("location_key", "owner_uuid", "world", "x", "y",
            "z", "private_access", "party_only", "restricted", "interaction_locked", "break_locked", "show_world",
            "show_coords", "warp_name", "warp_destination", "placed_at", "self_destruct", "self_destruct_at",
            "server_teleporter", "single_use", "hide_map_waypoint", "allow_public_destination_change");

    private final Connection connection;
    private final boolean sqlite;
    private final Table teleporters;
    private final Table subowners;
    private final Table destinations;

    /**
     * Opens the connection and creates missing tables. A type of "sqlite" (or null) uses the file
     * from resolveSqlitePath, creating its folder; any other type uses MariaDB.
     */
    public SqlDataStore(@Nonnull SqlConfig config) throws SQLException {
        this.sqlite = config.type() == null || "sqlite".equalsIgnoreCase(config.type());
        try {
            if (sqlite) {
                Class.forName("org.sqlite.JDBC");
                StoragePaths.ensureDirectory(resolveSqlitePath(config.sqliteFile()).toAbsolutePath().getParent());
            } else {
                Class.forName("org.mariadb.jdbc.Driver");
            }
        } catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver missing for storage type " + config.type(), e);
        }
        // The same URL as the player language store, so both stores use one database.
        String url = SqlPlayerLanguageStore.buildJdbcUrl(config);
        this.connection = DriverManager.getConnection(url, config.username(), config.password());
        String prefix = config.tablePrefix();
        // Type letters: S text, B boolean, L whole number, D decimal.
        this.teleporters = new Table(prefix + "teleporters", 1, TELEPORTER_COLUMNS, "SSSLLLBBBBBBBSSLBLBBBB");
        this.subowners = new Table(prefix + "teleporter_subowners", 2, List.of("location_key", "player_uuid",
                "can_rename", "can_set_destination", "can_modify_settings", "can_break"), "SSBBBB");
        this.destinations = new Table(prefix + "destinations", 1, List.of("name", "world", "x", "y", "z", "pitch",
                "yaw", "roll"), "SSDDDDDD");
        try (Statement statement = connection.createStatement()) {
            for (Table table : List.of(teleporters, subowners, destinations)) {
                statement.executeUpdate(createSql(table));
            }
        } catch (SQLException e) {
            connection.close();
            throw e;
        }
    }

    /**
     * Blank or null gives StoragePaths.getDbFile(); a relative path is taken under
     * StoragePaths.getRoot(); an absolute path is kept.
     */
    @Nonnull
    public static Path resolveSqlitePath(@Nullable String sqliteFile) {
        if (sqliteFile == null || sqliteFile.isBlank()) {
            return StoragePaths.getDbFile();
        }
        Path path = Path.of(sqliteFile.trim());
        return path.isAbsolute() ? path : StoragePaths.getRoot().resolve(path);
    }

    /**
     * Keyed by location key. A NULL allow_public_destination_change takes the config default, as
     * the JSON file does for a missing flag.
     */
    @Override
    public synchronized Map<String, TeleporterRecord> loadTeleporters() throws SQLException {
        Map<String, Map<UUID, SubownerRule>> rules = new HashMap<>();
        Map<String, TeleporterRecord> result = new ConcurrentHashMap<>();
        boolean allowDefault = HyTeleportersXPlugin.getConfigOrDefault().defaultAllowAnyoneChangeDestination();
        try (Statement statement = connection.createStatement()) {
            try (ResultSet rs = statement.executeQuery(selectSql(subowners))) {
                while (rs.next()) {
                    UUID player = UUID.fromString(rs.getString(2));
                    rules.computeIfAbsent(rs.getString(1), key -> new HashMap<>()).put(player, new SubownerRule(
                            player, rs.getBoolean(3), rs.getBoolean(4), rs.getBoolean(5), rs.getBoolean(6)));
                }
            }
            try (ResultSet rs = statement.executeQuery(selectSql(teleporters))) {
                while (rs.next()) {
                    String owner = rs.getString(2);
                    long at = rs.getLong(18);
                    Long selfDestructAt = rs.wasNull() ? null : at;
                    boolean allow = rs.getBoolean(22);
                    if (rs.wasNull()) {
                        allow = allowDefault;
                    }
                    TeleporterRecord record = new TeleporterRecord(owner == null ? null : UUID.fromString(owner),
                            rs.getString(3), rs.getInt(4), rs.getInt(5), rs.getInt(6), rs.getBoolean(7),
                            rs.getBoolean(8), rs.getBoolean(9), rs.getBoolean(10), rs.getBoolean(11),
                            rs.getBoolean(12), rs.getBoolean(13), rs.getString(14), rs.getString(15), rs.getLong(16),
                            rs.getBoolean(17), selfDestructAt, rs.getBoolean(19), rs.getBoolean(20),
                            rs.getBoolean(21), allow, rules.get(rs.getString(1)));
                    result.put(record.locationKey(), record);
                }
            }
        }
        return result;
    }

    /**
     * Keyed by name.
     */
    @Override
    public synchronized Map<String, DestinationRecord> loadDestinations() throws SQLException {
        Map<String, DestinationRecord> result = new ConcurrentHashMap<>();
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(selectSql(destinations))) {
            while (rs.next()) {
                DestinationRecord destination = new DestinationRecord(rs.getString(1), rs.getString(2),
                        rs.getDouble(3), rs.getDouble(4), rs.getDouble(5), rs.getFloat(6), rs.getFloat(7),
                        rs.getFloat(8));
                result.put(destination.name(), destination);
            }
        }
        return result;
    }

    /**
     * Rows are keyed by each record's own location key, and subowner rows by that key and the
     * player.
     */
    @Override
    public synchronized void saveTeleporters(Map<String, TeleporterRecord> records) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        List<Object[]> ruleRows = new ArrayList<>();
        for (TeleporterRecord r : records.values()) {
            rows.add(new Object[] {r.locationKey(), r.ownerUuid() == null ? null : r.ownerUuid().toString(),
                    r.worldName(), r.blockX(), r.blockY(), r.blockZ(), r.isPrivateAccess(), r.isPartyOnly(),
                    r.isRestricted(), r.isInteractionLocked(), r.isBreakLocked(), r.showWorld(), r.showCoords(),
                    r.warpName(), r.warpDestination(), r.placedAt(), r.isSelfDestruct(), r.selfDestructAt(),
                    r.isServerTeleporter(), r.isSingleUse(), r.hideMapWaypoint(), r.allowPublicDestinationChange()});
            for (SubownerRule rule : r.subownerMapCopy().values()) {
                ruleRows.add(new Object[] {r.locationKey(), rule.playerUuid().toString(), rule.canRename(),
                        rule.canSetDestination(), rule.canModifySettings(), rule.canBreak()});
            }
        }
        inTransaction(() -> {
            replaceRows(teleporters, rows);
            replaceRows(subowners, ruleRows);
        });
    }

    /**
     * Rows are keyed by each record's name.
     */
    @Override
    public synchronized void saveDestinations(Map<String, DestinationRecord> records) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        for (DestinationRecord d : records.values()) {
            rows.add(new Object[] {d.name(), d.worldName(), d.x(), d.y(), d.z(), d.pitch(), d.yaw(), d.roll()});
        }
        inTransaction(() -> replaceRows(destinations, rows));
    }

    /**
     * True when the teleporters table has no rows; destinations are not counted.
     */
    @Override
    public synchronized boolean isEmpty() throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT 1 FROM " + teleporters.name() + " LIMIT 1")) {
            return !rs.next();
        }
    }

    @Override
    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException ignored) {
        }
    }

    /**
     * SQLite uses TEXT/INTEGER/REAL. MariaDB uses VARCHAR/BOOLEAN/BIGINT/DOUBLE, with a binary
     * collation so keys differing only in letter case stay apart, as they do in the maps.
     */
    private String createSql(Table table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name()).append(" (");
        for (int i = 0; i < table.columns().size(); i++) {
            String type = switch (table.types().charAt(i)) {
                case 'S' -> sqlite ? "TEXT" : "VARCHAR(255)";
                case 'B' -> sqlite ? "INTEGER" : "BOOLEAN";
                case 'L' -> sqlite ? "INTEGER" : "BIGINT";
                default -> sqlite ? "REAL" : "DOUBLE";
            };
            sql.append(table.columns().get(i)).append(' ').append(type)
                    .append(i < table.keyCount() ? " NOT NULL, " : ", ");
        }
        sql.append("PRIMARY KEY (").append(String.join(", ", table.keys())).append("))");
        return sqlite ? sql.toString() : sql + " CHARACTER SET utf8mb4 COLLATE utf8mb4_bin";
    }

    private static String selectSql(Table table) {
        return "SELECT " + String.join(", ", table.columns()) + " FROM " + table.name();
    }

    /**
     * Upserts every row (SQLite ON CONFLICT, MariaDB ON DUPLICATE KEY, as SqlPlayerLanguageStore
     * does), then deletes the rows whose key is in none of them. Each row holds one value per
     * column, keys first.
     */
    private void replaceRows(Table table, List<Object[]> rows) throws SQLException {
        StringJoiner updates = new StringJoiner(", ");
        for (String column : table.columns().subList(table.keyCount(), table.columns().size())) {
            updates.add(sqlite ? column + " = excluded." + column : column + " = VALUES(" + column + ")");
        }
        String upsert = "INSERT INTO " + table.name() + " (" + String.join(", ", table.columns()) + ") VALUES ("
                + "?, ".repeat(table.columns().size() - 1) + "?)"
                + (sqlite ? " ON CONFLICT(" + String.join(", ", table.keys()) + ") DO UPDATE SET "
                : " ON DUPLICATE KEY UPDATE ") + updates;
        Set<List<String>> kept = new HashSet<>();
        try (PreparedStatement statement = connection.prepareStatement(upsert)) {
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    statement.setObject(i + 1, row[i]);
                }
                statement.addBatch();
                kept.add(Arrays.stream(row, 0, table.keyCount()).map(String::valueOf).toList());
            }
            statement.executeBatch();
        }
        List<List<String>> stale = new ArrayList<>();
        String selectKeys = "SELECT " + String.join(", ", table.keys()) + " FROM " + table.name();
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(selectKeys)) {
            while (rs.next()) {
                List<String> key = new ArrayList<>();
                for (int i = 1; i <= table.keyCount(); i++) {
                    key.add(rs.getString(i));
                }
                if (!kept.contains(key)) {
                    stale.add(key);
                }
            }
        }
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM " + table.name() + " WHERE "
                + String.join(" = ? AND ", table.keys()) + " = ?")) {
            for (List<String> key : stale) {
                for (int i = 0; i < key.size(); i++) {
                    statement.setString(i + 1, key.get(i));
                }
                statement.addBatch();
            }
            statement.executeBatch();
        }
    }

    /**
     * Commits all of the work or, on any failure, none of it.
     */
    private void inTransaction(SqlWork work) throws SQLException {
        connection.setAutoCommit(false);
        try {
            work.run();
            connection.commit();
        } catch (SQLException | RuntimeException e) {
            connection.rollback();
            throw e;
        } finally {
            connection.setAutoCommit(true);
        }
    }

    private interface SqlWork {
        void run() throws SQLException;
    }

    /**
     * A table whose first keyCount columns form the primary key; types holds one type letter per
     * column.
     */
    private record Table(String name, int keyCount, List<String> columns, String types) {
        List<String> keys() {
            return columns.subList(0, keyCount);
        }
    }
}
