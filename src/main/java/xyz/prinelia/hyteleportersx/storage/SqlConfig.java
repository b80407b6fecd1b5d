package xyz.prinelia.hyteleportersx.storage;

import javax.annotation.Nullable;

/**
 * Where the SQL stores connect. A type of "sqlite" (or null) uses the file sqliteFile (see
 * SqlDataStore.resolveSqlitePath); any other type uses MariaDB at host:port/database, where a
 * blank host means localhost, a port of 0 or less means 3306 and a blank database means
 * hyteleportersx. parameters are appended to the MariaDB URL after useSSL=useSsl, unless they set
 * useSSL themselves. Every table name starts with tablePrefix.
 */
public record SqlConfig(
    @Nullable String type,
    @Nullable String host,
    int port,
    @Nullable String database,
    @Nullable String username,
    @Nullable String password,
    String tablePrefix,
    @Nullable String parameters,
    boolean useSsl,
    @Nullable String sqliteFile
) {
}
