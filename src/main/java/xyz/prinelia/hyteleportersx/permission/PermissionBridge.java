package xyz.prinelia.hyteleportersx.permission;

import java.util.UUID;

/**
 * Source of feature nodes and numeric limits for players.
 */
public interface PermissionBridge {

    boolean hasPermission(UUID playerUuid, String node);

    /**
     * Returns fallback when the source holds no value for the key.
     */
    int getMetaInteger(UUID playerUuid, String key, int fallback);

    String name();
}
