package xyz.prinelia.hyteleportersx.data;

import java.util.UUID;

/**
 * What one subowner may do on a teleporter besides using it. A rule made from a UUID alone allows
 * nothing.
 */
public record SubownerRule(
    UUID playerUuid,
    boolean canRename,
    boolean canSetDestination,
    boolean canModifySettings,
    boolean canBreak
) {
    public SubownerRule(UUID playerUuid) {
        this(playerUuid, false, false, false, false);
    }
}
