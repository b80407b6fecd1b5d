/*
 * Answers permission and limit queries from the plugin config when no external permission provider
 * is used. hasPermission maps fixed feature nodes to config toggles, denies every limit node, and
 * grants any other node. getMetaInteger maps four limit keys to config maxima and returns the
 * caller's fallback for anything else.
 */
package xyz.prinelia.hyteleportersx.permission;

import com.hypixel.hytale.logger.HytaleLogger;

import java.util.UUID;
import java.util.logging.Level;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.config.HyTeleporterConfig;

/**
 * No external permission provider. Uses config defaults for feature toggles.
 */
public final class ConfigPermissionBridge implements PermissionBridge {

    private static final HytaleLogger logger = HytaleLogger.getLogger().getSubLogger("HyTeleportersX-ConfigPerms");

    public ConfigPermissionBridge() {
        logger.at(Level.INFO).log("Using config-based permission fallback");
    }

    @Override
    public boolean hasPermission(UUID playerUuid, String node) {
        if (playerUuid == null || node == null) {
            return false;
        }
        // No limit node is ever granted here; limits come only as numbers from getMetaInteger.
        if (node.startsWith("hyteleportersx.limit.")) {
            return false;
        }
        HyTeleporterConfig config = HyTeleportersXPlugin.getConfigOrDefault();
        // Node names and config keys do not match one to one. restricted reads the party-only
        // toggle, truerestricted reads the owner-only toggle, and hide_world and hide_coords read
        // the display toggles.
        return switch (node) {
            case "hyteleportersx.feature.private" -> config.allowPrivateTeleporters();
            case "hyteleportersx.feature.restricted" -> config.allowPartyOnlyTeleporters();
            case "hyteleportersx.feature.truerestricted" -> config.allowOwnerOnlyTeleporters();
            case "hyteleportersx.feature.lock_interaction" -> config.allowInteractionLocked();
            case "hyteleportersx.feature.lock_break" -> config.allowBreakLocked();
            case "hyteleportersx.feature.hide_world" -> config.displayWorldEnabled();
            case "hyteleportersx.feature.hide_coords" -> config.displayCoordinatesEnabled();
            case "hyteleportersx.feature.self_destruct" -> config.allowSelfDestruct();
            case "hyteleportersx.feature.single_use" -> config.allowSingleUse();
            case "hyteleportersx.feature.hide_map_waypoint" -> config.allowHideMapWaypoint();
            // Unlisted nodes are granted, so a new feature node is allowed unless a case is added
            // for it.
            default -> true;
        };
    }

    @Override
    public int getMetaInteger(UUID playerUuid, String key, int fallback) {
        if (playerUuid == null || key == null) {
            return fallback;
        }
        HyTeleporterConfig config = HyTeleportersXPlugin.getConfigOrDefault();
        return switch (key) {
            case "hyteleportersx.limit" -> config.maxTeleportersPerPlayer();
            case "hyteleportersx.limit.private" -> config.maxPrivateTeleporters();
            case "hyteleportersx.limit.restricted" -> config.maxRestrictedTeleporters();
            case "hyteleportersx.limit.public" -> config.maxPublicTeleporters();
            // For example, hyteleportersx.limit.public returns config.maxPublicTeleporters(),
            // while an unlisted key such as hyteleportersx.limit.other returns fallback.
            default -> fallback;
        };
    }

    @Override
    public String name() {
        return "ConfigFallback";
    }
}
