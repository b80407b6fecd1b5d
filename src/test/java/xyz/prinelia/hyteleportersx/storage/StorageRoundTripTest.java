/*
 * Round-trip tests for the teleporter data stores (JSON, SQLite, MariaDB) and the SQL
 * player-language store. Each store test hands roundTrip a Callable that opens a fresh store, so
 * writing and reading go through two separate instances and the values must come from storage
 * rather than memory. MariaDB tests first open through openOrSkip, which turns an SQLException
 * into a skipped test. The connection settings come from maria(), which reads each one through
 * setting(). removeJsonFiles runs once after all tests, because the JSON store writes to the fixed
 * StoragePaths locations rather than the temp dir.
 */
package xyz.prinelia.hyteleportersx.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.prinelia.hyteleportersx.data.DestinationRecord;
import xyz.prinelia.hyteleportersx.data.SubownerRule;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;
import xyz.prinelia.hyteleportersx.io.StoragePaths;

/**
 * Each store writes teleporters and a hidden warp, and a new instance reads back every field.
 * MariaDB tests skip when the server is unreachable, except in CI (env CI=true), where they fail.
 */
class StorageRoundTripTest {

    /**
     * JUnit injects a new temporary directory for each test; the SQLite database files are placed
     * here so each test starts with an empty database.
     */
    @TempDir
    Path dir;

    @Test
    void json() throws Exception {
        // The JSON store takes no path and writes to the StoragePaths files, which removeJsonFiles
        // deletes after all tests.
        roundTrip(JsonDataStore::new);
    }

    @Test
    void sqlite() throws Exception {
        // The last SqlConfig argument is the database file; the host, port, database, user and
        // password slots are left null or 0.
        roundTrip(() -> new SqlDataStore(new SqlConfig("sqlite", null, 0, null, null, null, "htx_", null, false,
                dir.resolve("rt.db").toString())));
    }

    @Test
    void languagesWithoutTypeGoToSqlite() throws Exception {
        UUID player = UUID.randomUUID();
        // The type is null and only a file path is given; the test expects the value to survive
        // reopening at that path.
        SqlConfig config = new SqlConfig(null, null, 0, null, null, null, "htx_", null, false,
                dir.resolve("lang.db").toString());
        PlayerLanguageStore store = new SqlPlayerLanguageStore(config);
        store.setLanguage(player, "de-de");
        store.close();
        store = new SqlPlayerLanguageStore(config);
        assertEquals("de-de", store.getLanguage(player));
        store.close();
    }

    @Test
    void mariaDb() throws Exception {
        // Opening once through openOrSkip decides whether to skip before roundTrip runs, because
        // an SQLException thrown inside roundTrip would fail the test instead.
        openOrSkip(() -> new SqlDataStore(maria())).close();
        roundTrip(() -> new SqlDataStore(maria()));
    }

    @Test
    void mariaDbLanguages() throws Exception {
        UUID player = UUID.randomUUID();
        PlayerLanguageStore store = openOrSkip(() -> new SqlPlayerLanguageStore(maria()));
        // The padded, mixed-case value is read back as "de-de", so the store trims and lower-cases
        // what it is given.
        store.setLanguage(player, " DE-de ");
        // Wait until another store sees the row.
        for (int i = 0; i < 50 && read(player) == null; i++) {
            // Up to 50 tries of 100 ms each, about 5 seconds, with a new store opened on every
            // check.
            Thread.sleep(100);
        }
        store.close();
        assertEquals("de-de", read(player));
    }

    @AfterAll
    static void removeJsonFiles() throws Exception {
        Path root = StoragePaths.getRoot();
        // Files are listed before their directories so that the directories can be empty when
        // their turn comes; a directory that still holds other files is left in place.
        for (Path path : List.of(StoragePaths.getTeleportersFile(), StoragePaths.getDestinationsFile(), root,
                root.getParent())) {
            try {
                Files.deleteIfExists(path);
            } catch (DirectoryNotEmptyException ignored) {
            }
        }
    }

    private static String read(UUID player) throws SQLException {
        // A new store on each call means the value comes from the database and not from the
        // instance that wrote it.
        PlayerLanguageStore reopened = new SqlPlayerLanguageStore(maria());
        try {
            return reopened.getLanguage(player);
        } finally {
            reopened.close();
        }
    }

    private static void roundTrip(Callable<TeleporterDataStore> open) throws Exception {
        // sub is used both as the subowner in full and as the owner of gone.
        UUID sub = UUID.randomUUID();
        TeleporterRecord full = new TeleporterRecord(UUID.randomUUID(), "world", 10, 64, -3, true, true, true, true,
                true, false, false, "Gate", "Other", 1234L, true, 5678L, true, true, true, true,
                Map.of(sub, new SubownerRule(sub, true, false, true, false)));
        // The short constructor with a null owner checks that default values and a null owner
        // survive storage.
        TeleporterRecord plain = new TeleporterRecord(null, "nether", 0, 0, 0);
        TeleporterRecord gone = new TeleporterRecord(sub, "world", 1, 2, 3);
        Map<String, TeleporterRecord> teleporters = Map.of(full.locationKey(), full, plain.locationKey(), plain);
        Map<String, DestinationRecord> destinations = Map.of("Hidden",
                new DestinationRecord("Hidden", "world", 1.5, 64, -3.25, 10f, 90.5f, -1f));
        try (TeleporterDataStore store = open.call()) {
            // gone is saved first and then a map without it; the key-set check below requires it
            // to be absent afterwards, so each saveTeleporters replaces the whole stored set
            // rather than merging into it.
            store.saveTeleporters(Map.of(gone.locationKey(), gone));
            store.saveTeleporters(teleporters);
            store.saveDestinations(destinations);
        }
        try (TeleporterDataStore store = open.call()) {
            assertFalse(store.isEmpty());
            Map<String, TeleporterRecord> loaded = store.loadTeleporters();
            assertEquals(teleporters.keySet(), loaded.keySet());
            for (TeleporterRecord record : teleporters.values()) {
                // Field lists are compared instead of the records, so the check does not depend on
                // TeleporterRecord.equals and it includes the copy of the subowner map.
                assertEquals(fields(record), fields(loaded.get(record.locationKey())));
            }
            assertEquals(destinations, store.loadDestinations());
        }
    }

    private static List<Object> fields(TeleporterRecord r) {
        // Arrays.asList accepts null elements, whereas List.of would throw on them; the plain
        // record has a null owner and null names.
        return Arrays.asList(r.ownerUuid(), r.worldName(), r.blockX(), r.blockY(), r.blockZ(), r.isPrivateAccess(),
                r.isPartyOnly(), r.isRestricted(), r.isInteractionLocked(), r.isBreakLocked(), r.showWorld(),
                r.showCoords(), r.warpName(), r.warpDestination(), r.placedAt(), r.isSelfDestruct(),
                r.selfDestructAt(), r.isServerTeleporter(), r.isSingleUse(), r.hideMapWaypoint(),
                r.allowPublicDestinationChange(), r.subownerMapCopy());
    }

    private static <T> T openOrSkip(Callable<T> open) throws Exception {
        try {
            return open.call();
        } catch (SQLException e) {
            // Only the exact value "true" makes an unreachable server fail the test.
            if ("true".equals(System.getenv("CI"))) {
                throw e;
            }
            // Assumptions.abort throws, so nothing is actually returned; its generic result type
            // lets this branch match the method's return type.
            return Assumptions.abort("MariaDB unreachable: " + e.getMessage());
        }
    }

    private static SqlConfig maria() {
        return new SqlConfig("mariadb", setting("HOST", "127.0.0.1"), Integer.parseInt(setting("PORT", "3306")),
                setting("DATABASE", "htx_test"), setting("USER", "htx"), setting("PASSWORD", "htx"), "htx_", "",
                false, null);
    }

    /**
     * System property HTX_MARIADB_name, else the environment variable of that name, else fallback.
     */
    private static String setting(String name, String fallback) {
        // The environment variable is passed as the default of getProperty, so a system property
        // takes precedence over it.
        String value = System.getProperty("HTX_MARIADB_" + name, System.getenv("HTX_MARIADB_" + name));
        return value == null ? fallback : value;
    }
}
