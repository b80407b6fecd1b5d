package xyz.prinelia.hyteleportersx;

import com.hypixel.hytale.builtin.teleport.TeleportPlugin;
import com.hypixel.hytale.builtin.teleport.Warp;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;

import java.nio.file.Files;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3f;

import xyz.prinelia.hyteleportersx.config.HyTeleporterConfig;
import xyz.prinelia.hyteleportersx.data.DestinationRecord;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;
import xyz.prinelia.hyteleportersx.io.StoragePaths;
import xyz.prinelia.hyteleportersx.permission.ConfigPermissionBridge;
import xyz.prinelia.hyteleportersx.permission.LuckPermsPermissionBridge;
import xyz.prinelia.hyteleportersx.permission.PermissionBridge;
import xyz.prinelia.hyteleportersx.storage.JsonDataStore;
import xyz.prinelia.hyteleportersx.storage.SqlDataStore;
import xyz.prinelia.hyteleportersx.storage.TeleporterDataStore;
import xyz.prinelia.hyteleportersx.util.HytaleBlockAccess;
import xyz.prinelia.hyteleportersx.util.Messages;
import xyz.prinelia.hyteleportersx.util.TeleporterSearch;

/**
 * Holds every teleporter record and the warps they own, and persists them through the store the
 * config names. A named teleporter owns a warp one block above it: a public TeleportPlugin warp, or
 * a hidden one kept here when its map waypoint is hidden. Every change is saved at once.
 */
public final class TeleporterService {

    /** Host permission node that lifts every ownership check and placement limit. */
    public static final String BYPASS_NODE = "hyteleportersx.bypass";
    private static final long SELF_DESTRUCT_SWEEP_SECONDS = 10;
    private static final HytaleLogger logger = HytaleLogger.getLogger().getSubLogger("HyTeleportersX-Service");
    private static final TeleporterService INSTANCE = new TeleporterService();

    /** Keyed by TeleporterRecord.locationKey(). */
    private final Map<String, TeleporterRecord> teleporters = new ConcurrentHashMap<>();
    /** Hidden warps keyed by lower-case name. */
    private final Map<String, DestinationRecord> hiddenWarps = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastCrossWorldTeleport = new ConcurrentHashMap<>();
    private final Set<UUID> coordinatesHidden = ConcurrentHashMap.newKeySet();
    private volatile PermissionBridge permissionBridge;
    @Nullable
    private volatile TeleporterDataStore store;
    @Nullable
    private volatile ScheduledFuture<?> sweepTask;

    private TeleporterService() {
    }

    public static TeleporterService getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the configured store and loads it, registers the warps of named teleporters, chooses
     * the permission source and schedules the self-destruct sweep. An empty SQL store next to an
     * existing Teleporters.json is filled from that file once.
     */
    public void start(@Nonnull HyTeleporterConfig config) {
        teleporters.clear();
        hiddenWarps.clear();
        lastCrossWorldTeleport.clear();
        coordinatesHidden.clear();
        choosePermissionBridge();
        try {
            TeleporterDataStore opened = openStore(config);
            store = opened;
            teleporters.putAll(opened.loadTeleporters());
            for (DestinationRecord destination : opened.loadDestinations().values()) {
                hiddenWarps.put(destination.name().toLowerCase(), destination);
            }
        } catch (Exception ex) {
            logger.at(Level.SEVERE).withCause(ex).log("Could not load teleporters from " + config.storageType() + " storage");
        }
        for (TeleporterRecord record : teleporters.values()) {
            registerWarp(record);
        }
        sweepTask = HytaleServer.SCHEDULED_EXECUTOR.scheduleAtFixedRate(this::sweepSelfDestruct,
                SELF_DESTRUCT_SWEEP_SECONDS, SELF_DESTRUCT_SWEEP_SECONDS, TimeUnit.SECONDS);
        logger.at(Level.INFO).log("Loaded " + teleporters.size() + " teleporters");
    }

    /**
     * Stops the sweep, saves and closes the store.
     */
    public void shutdown() {
        ScheduledFuture<?> task = sweepTask;
        if (task != null) {
            task.cancel(false);
        }
        markDirty();
        TeleporterDataStore current = store;
        store = null;
        if (current != null) {
            current.close();
        }
    }

    /**
     * LuckPerms when its API answers, else the config-based fallback.
     */
    public void choosePermissionBridge() {
        PermissionBridge luckPerms = LuckPermsPermissionBridge.tryCreate();
        permissionBridge = luckPerms != null ? luckPerms : new ConfigPermissionBridge();
        logger.at(Level.INFO).log("Permissions: " + permissionBridge.name());
    }

    /**
     * The source chosen at start or at the last reload.
     */
    public PermissionBridge permissionBridge() {
        return permissionBridge;
    }

    private static TeleporterDataStore openStore(HyTeleporterConfig config) throws Exception {
        String type = config.storageType();
        if (!"sqlite".equalsIgnoreCase(type) && !"mariadb".equalsIgnoreCase(type)) {
            return new JsonDataStore();
        }
        SqlDataStore sql = new SqlDataStore(config.sql());
        if (sql.isEmpty() && Files.exists(StoragePaths.getTeleportersFile())) {
            try (JsonDataStore json = new JsonDataStore()) {
                Map<String, TeleporterRecord> imported = json.loadTeleporters();
                sql.saveTeleporters(imported);
                sql.saveDestinations(json.loadDestinations());
                logger.at(Level.INFO).log("Imported " + imported.size() + " teleporters from Teleporters.json");
            }
        }
        return sql;
    }

    // ==================== Records ====================

    @Nullable
    public TeleporterRecord getTeleporter(String worldName, int x, int y, int z) {
        return teleporters.get(TeleporterRecord.formatLocationKey(worldName, x, y, z));
    }

    /**
     * Oldest first; records placed in the same millisecond follow their location key.
     */
    @Nonnull
    public List<TeleporterRecord> getAllTeleporters() {
        return teleporters.values().stream()
                .sorted(Comparator.comparingLong(TeleporterRecord::placedAt).thenComparing(TeleporterRecord::locationKey))
                .toList();
    }

    /**
     * Creates the record with the given flags. A self-destruct default arms the record, which also
     * opens its access and locks it.
     */
    public void confirmTeleporterPlaced(UUID ownerUuid, World world, int x, int y, int z,
                                        boolean privateAccess, boolean partyOnly, boolean restricted,
                                        boolean interactionLocked, boolean breakLocked, boolean selfDestruct,
                                        boolean singleUse, boolean hideMapWaypoint,
                                        boolean allowPublicDestinationChange) {
        TeleporterRecord record = new TeleporterRecord(ownerUuid, world.getName(), x, y, z,
                privateAccess, partyOnly, restricted, interactionLocked, breakLocked,
                true, true, null, null, System.currentTimeMillis(), false, null,
                false, singleUse, hideMapWaypoint, allowPublicDestinationChange, null);
        if (selfDestruct) {
            record.activateSelfDestruct();
        }
        teleporters.put(record.locationKey(), record);
        markDirty();
    }

    /**
     * Drops the record at that block, if any, and the warp it owns.
     */
    public void confirmTeleporterRemoved(World world, int x, int y, int z) {
        TeleporterRecord record = teleporters.remove(TeleporterRecord.formatLocationKey(world.getName(), x, y, z));
        if (record != null) {
            unregisterWarp(record);
            markDirty();
        }
    }

    /**
     * Persists every record and hidden warp at once. A failed save is logged.
     */
    public void markDirty() {
        TeleporterDataStore current = store;
        if (current == null) {
            return;
        }
        try {
            current.saveTeleporters(Map.copyOf(teleporters));
            current.saveDestinations(Map.copyOf(hiddenWarps));
        } catch (Exception ex) {
            logger.at(Level.SEVERE).withCause(ex).log("Could not save teleporters");
        }
    }

    /**
     * Removes each expired self-destructing teleporter: its block on the world's thread, its record
     * and its warp.
     */
    void sweepSelfDestruct() {
        boolean removed = false;
        for (TeleporterRecord record : teleporters.values()) {
            if (!record.isSelfDestructExpired()) {
                continue;
            }
            World world = Universe.get().getWorld(record.worldName());
            if (world != null) {
                world.execute(() -> HytaleBlockAccess.removeBlock(world, record.blockX(), record.blockY(), record.blockZ()));
            }
            teleporters.remove(record.locationKey());
            unregisterWarp(record);
            removed = true;
        }
        if (removed) {
            markDirty();
        }
    }

    // ==================== Warps ====================

    /**
     * A hidden warp by name, else the TeleportPlugin warp by lower-case name. A hidden warp whose
     * world is not loaded counts as absent.
     */
    @Nullable
    public Warp getWarp(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        DestinationRecord hidden = hiddenWarps.get(name.toLowerCase());
        if (hidden != null) {
            World world = Universe.get().getWorld(hidden.worldName());
            return world == null ? null : new Warp(new Transform(new Vector3d(hidden.x(), hidden.y(), hidden.z()),
                    new Vector3f(hidden.pitch(), hidden.yaw(), hidden.roll())), hidden.name(), world,
                    "HyTeleportersX", Instant.now());
        }
        return TeleportPlugin.get().getWarps().get(name.toLowerCase());
    }

    /**
     * Registers the warp of the teleporter with that name, when one exists.
     */
    public void ensureWarpRegistered(String name) {
        TeleporterRecord record = TeleporterSearch.findExact(this, name);
        if (record != null && record.warpName() != null) {
            registerWarp(record);
        }
    }

    /**
     * Gives the record a new name (null clears it); its warp moves to the new name.
     */
    public void renameTeleporter(@Nonnull TeleporterRecord record, @Nullable String newName) {
        unregisterWarp(record);
        record.setWarpName(newName == null || newName.isEmpty() ? null : newName);
        registerWarp(record);
        markDirty();
    }

    /**
     * Moves the record's warp between the public and the hidden warps after hideMapWaypoint
     * changed.
     */
    public void updateWarpVisibility(@Nonnull TeleporterRecord record) {
        unregisterWarp(record);
        registerWarp(record);
        markDirty();
    }

    /**
     * The warp stands on top of the block's centre. Unnamed records own no warp.
     */
    private void registerWarp(TeleporterRecord record) {
        String name = record.warpName();
        if (name == null || name.isEmpty()) {
            return;
        }
        double x = record.blockX() + 0.5;
        double y = record.blockY() + 1.0;
        double z = record.blockZ() + 0.5;
        if (record.hideMapWaypoint()) {
            TeleportPlugin.get().getWarps().remove(name.toLowerCase());
            hiddenWarps.put(name.toLowerCase(), new DestinationRecord(name, record.worldName(), x, y, z, 0f, 0f, 0f));
            return;
        }
        hiddenWarps.remove(name.toLowerCase());
        World world = Universe.get().getWorld(record.worldName());
        if (world != null) {
            TeleportPlugin.get().getWarps().put(name.toLowerCase(),
                    new Warp(new Transform(x, y, z), name, world, "HyTeleportersX", Instant.now()));
        }
    }

    private void unregisterWarp(TeleporterRecord record) {
        String name = record.warpName();
        if (name != null && !name.isEmpty()) {
            hiddenWarps.remove(name.toLowerCase());
            TeleportPlugin.get().getWarps().remove(name.toLowerCase());
        }
    }

    // ==================== Players ====================

    /**
     * Bypass comes from the host's permission node, never from the permission bridge, whose config
     * fallback grants every node it does not list.
     */
    public boolean isInBypassMode(UUID playerUuid) {
        return playerUuid != null && PermissionsModule.get().hasPermission(playerUuid, BYPASS_NODE);
    }

    /**
     * True while the player's last cross-world teleport lies less than the configured seconds
     * back.
     */
    public boolean isOnCrossWorldCooldown(UUID playerUuid) {
        Long last = lastCrossWorldTeleport.get(playerUuid);
        long window = HyTeleportersXPlugin.getConfigOrDefault().crossWorldCooldownSeconds() * 1000L;
        return last != null && System.currentTimeMillis() - last < window;
    }

    public void recordCrossWorldTeleport(UUID playerUuid) {
        lastCrossWorldTeleport.put(playerUuid, System.currentTimeMillis());
    }

    public void setCoordinatesHiddenForPlayer(UUID playerUuid, boolean hidden) {
        if (hidden) {
            coordinatesHidden.add(playerUuid);
        } else {
            coordinatesHidden.remove(playerUuid);
        }
    }

    public boolean areCoordinatesHiddenForPlayer(UUID playerUuid) {
        return playerUuid != null && coordinatesHidden.contains(playerUuid);
    }

    // ==================== Limits ====================

    /**
     * Answer to a placement limit check; message is null when allowed.
     */
    public record PlacementResult(boolean allowed, @Nullable String message) {
    }

    /**
     * Bypass players are never limited. Otherwise the player's own teleporters, server teleporters
     * aside, are counted against the total limit, then against the limit of the new teleporter's
     * category: private, else restricted (party-only or restricted), else public. Each limit is the
     * bridge's meta value with the config value as fallback; a negative limit means none.
     */
    @Nonnull
    public PlacementResult checkPlacementLimits(UUID playerUuid, boolean privateAccess, boolean partyOnly, boolean restricted) {
        return checkPlacementLimits(playerUuid, privateAccess, partyOnly, restricted, null);
    }

    /** As above, leaving {@code changed}, a teleporter whose flags are about to change, out of the counts. */
    @Nonnull
    public PlacementResult checkPlacementLimits(UUID playerUuid, boolean privateAccess, boolean partyOnly, boolean restricted,
                                                @Nullable TeleporterRecord changed) {
        if (isInBypassMode(playerUuid)) {
            return new PlacementResult(true, null);
        }
        HyTeleporterConfig config = HyTeleportersXPlugin.getConfigOrDefault();
        List<TeleporterRecord> owned = teleporters.values().stream()
                .filter(r -> r != changed && r.isOwner(playerUuid) && !r.isServerTeleporter())
                .toList();
        int total = permissionBridge.getMetaInteger(playerUuid, "hyteleportersx.limit", config.maxTeleportersPerPlayer());
        if (total >= 0 && owned.size() >= total) {
            return refused(playerUuid, "limit.total", total);
        }
        String category;
        int fallback;
        Predicate<TeleporterRecord> inCategory;
        if (privateAccess) {
            category = "private";
            fallback = config.maxPrivateTeleporters();
            inCategory = TeleporterRecord::isPrivateAccess;
        } else if (partyOnly || restricted) {
            category = "restricted";
            fallback = config.maxRestrictedTeleporters();
            inCategory = r -> !r.isPrivateAccess() && (r.isPartyOnly() || r.isRestricted());
        } else {
            category = "public";
            fallback = config.maxPublicTeleporters();
            inCategory = r -> !r.isPrivateAccess() && !r.isPartyOnly() && !r.isRestricted();
        }
        int limit = permissionBridge.getMetaInteger(playerUuid, "hyteleportersx.limit." + category, fallback);
        if (limit >= 0 && owned.stream().filter(inCategory).count() >= limit) {
            return refused(playerUuid, "limit." + category, limit);
        }
        return new PlacementResult(true, null);
    }

    private static PlacementResult refused(UUID playerUuid, String key, int limit) {
        return new PlacementResult(false, Messages.tr(playerUuid, key, Map.of("limit", limit)));
    }
}
