/*
 * Holds the state of one teleporter block: its fixed identity (owner, world, coordinates,
 * placement time), mutable access, display and sharing flags, and a map of subowners to their
 * rules. Identity fields are final; the flags are volatile and the subowner map is a
 * ConcurrentHashMap, so single reads and writes are seen across threads. The permission checks
 * combine the owner, the subowner rules and the flags in a fixed order, and a self-destruct timer
 * counts down a fixed window once started. Two records are equal when they share the same world
 * and block position.
 */
package xyz.prinelia.hyteleportersx.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Complete data structure for a teleporter block.
 */
public final class TeleporterRecord {
    /**
     * Equals 300,000 ms; it is the length of the self-destruct countdown checked by the expiry,
     * remaining-time and trigger methods.
     */
    public static final long SELF_DESTRUCT_WINDOW_MS = 5 * 60 * 1000L; // 5 minutes
    
    // Identity
    private final UUID ownerUuid;
    /**
     * Never null, because the full constructor rejects null; it is also the first part of
     * locationKey.
     */
    private final String worldName;
    private final int blockX;
    private final int blockY;
    private final int blockZ;
    /**
     * The short constructor sets this to the creation time; the full constructor takes it as
     * given.
     */
    private final long placedAt;
    
    // Cached key for fast lookups
    private final String locationKey;
    
    // Access control (mutable)
    private volatile boolean privateAccess;
    /**
     * In canPlayerUse, a player who is neither owner nor subowner is refused while this is set.
     */
    private volatile boolean partyOnly;
    /**
     * Blocks use for everyone except the owner, subowners included, because canPlayerUse checks it
     * before the subowner check.
     */
    private volatile boolean restricted;
    private volatile boolean interactionLocked;
    private volatile boolean breakLocked;
    
    // Warp location (mutable)
    private volatile boolean showWorld;
    private volatile boolean showCoords;
    /**
     * Null or empty makes displayName fall back to the world name and coordinates.
     */
    private volatile String warpName;
    private volatile String warpDestination;

    // Sharing controls
    private volatile boolean selfDestruct;
    /**
     * Null means the countdown has not started; while null, isSelfDestructExpired returns false
     * and selfDestructRemainingMs returns -1.
     */
    private volatile Long selfDestructAt;
    private volatile boolean serverTeleporter;
    private volatile boolean singleUse;
    private volatile boolean hideMapWaypoint;
    private volatile boolean allowPublicDestinationChange;
    
    // Subowner -> rule pairs (thread-safe)
    private final Map<UUID, SubownerRule> subowners = new ConcurrentHashMap<>();
    
    /**
     * Constructor for new teleporter (minimal parameters).
     */
    public TeleporterRecord(UUID ownerUuid, String worldName, int blockX, int blockY, int blockZ) {
        // Defaults: showWorld and showCoords are on, all other flags are off, there is no warp
        // name, destination, countdown or subowner, and placedAt is now.
        this(ownerUuid, worldName, blockX, blockY, blockZ, 
             false, false, false, false, false, 
             true, true, null, null, System.currentTimeMillis(), false, null,
             false, false, false, false,
             null);
    }
    
    /**
     * Full constructor.
     */
    public TeleporterRecord(
        UUID ownerUuid,
        String worldName,
        int blockX,
        int blockY,
        int blockZ,
        boolean privateAccess,
        boolean partyOnly,
        boolean restricted,
        boolean interactionLocked,
        boolean breakLocked,
        boolean showWorld,
        boolean showCoords,
        String warpName,
        String warpDestination,
        long placedAt,
        boolean selfDestruct,
        Long selfDestructAt,
        boolean serverTeleporter,
        boolean singleUse,
        boolean hideMapWaypoint,
        boolean allowPublicDestinationChange,
        Map<UUID, SubownerRule> subowners
    ) {
        // A null owner is allowed and makes the teleporter unowned, which opens every access check
        // to everyone.
        this.ownerUuid = ownerUuid;
        // Fails with a NullPointerException whose message is "worldName".
        this.worldName = Objects.requireNonNull(worldName, "worldName");
        this.blockX = blockX;
        this.blockY = blockY;
        this.blockZ = blockZ;
        this.privateAccess = privateAccess;
        this.partyOnly = partyOnly;
        this.restricted = restricted;
        this.interactionLocked = interactionLocked;
        this.breakLocked = breakLocked;
        this.showWorld = showWorld;
        this.showCoords = showCoords;
        this.warpName = warpName;
        this.warpDestination = warpDestination;
        this.placedAt = placedAt;
        this.selfDestruct = selfDestruct;
        this.selfDestructAt = selfDestructAt;
        this.serverTeleporter = serverTeleporter;
        this.singleUse = singleUse;
        this.hideMapWaypoint = hideMapWaypoint;
        this.allowPublicDestinationChange = allowPublicDestinationChange;
        // Computed once from final fields, so equals and hashCode stay stable while the mutable
        // flags change.
        this.locationKey = formatLocationKey(worldName, blockX, blockY, blockZ);
        // Entries are copied into this record's own map, so later changes to the caller's map do
        // not reach it; a null key or value makes ConcurrentHashMap throw.
        if (subowners != null) {
            this.subowners.putAll(subowners);
        }
    }
    
    // ==================== Identity Getters ====================
    
    public UUID ownerUuid() {
        return ownerUuid;
    }
    
    public String worldName() {
        return worldName;
    }
    
    public int blockX() {
        return blockX;
    }
    
    public int blockY() {
        return blockY;
    }
    
    public int blockZ() {
        return blockZ;
    }
    
    public long placedAt() {
        return placedAt;
    }
    
    public String locationKey() {
        return locationKey;
    }
    
    /**
     * Check if this teleporter has a registered owner.
     */
    public boolean hasOwner() {
        return ownerUuid != null;
    }
    
    /**
     * Check if a player is the owner.
     */
    public boolean isOwner(UUID playerUuid) {
        // False when the teleporter is unowned or playerUuid is null.
        return ownerUuid != null && ownerUuid.equals(playerUuid);
    }
    
    /**
     * Check if a player is a subowner.
     */
    public boolean isTrusted(UUID playerUuid) {
        // The null guard is needed because ConcurrentHashMap.containsKey throws on a null key.
        return playerUuid != null && subowners.containsKey(playerUuid);
    }
    
    /**
     * Check if a player is owner or subowner.
     */
    public boolean isOwnerOrTrusted(UUID playerUuid) {
        return isOwner(playerUuid) || isTrusted(playerUuid);
    }
    
    // ==================== Access Control Getters/Setters ====================
    
    public boolean isPrivateAccess() {
        return privateAccess;
    }
    
    public void setPrivateAccess(boolean privateAccess) {
        this.privateAccess = privateAccess;
    }
    
    public boolean isPartyOnly() {
        return partyOnly;
    }
    
    public void setPartyOnly(boolean partyOnly) {
        this.partyOnly = partyOnly;
    }
    
    public boolean isRestricted() {
        return restricted;
    }
    
    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }
    
    public boolean isInteractionLocked() {
        return interactionLocked;
    }
    
    public void setInteractionLocked(boolean interactionLocked) {
        this.interactionLocked = interactionLocked;
    }
    
    public boolean isBreakLocked() {
        return breakLocked;
    }
    
    public void setBreakLocked(boolean breakLocked) {
        this.breakLocked = breakLocked;
    }
    
    // ==================== Display/Warp Getters/Setters ====================
    
    public boolean showWorld() {
        return showWorld;
    }
    
    public void setShowWorld(boolean showWorld) {
        this.showWorld = showWorld;
        // Hiding the world also hides the coordinates, so showCoords is only true while showWorld
        // is.
        if (!showWorld) {
            this.showCoords = false;
        }
    }
    
    public boolean showCoords() {
        return showCoords;
    }
    
    public void setShowCoords(boolean showCoords) {
        // Example: with showWorld false, setShowCoords(true) stores false; the setters keep this
        // rule, while the constructor stores both values as passed.
        this.showCoords = showCoords && this.showWorld;
    }
    
    public String warpName() {
        return warpName;
    }
    
    public void setWarpName(String warpName) {
        this.warpName = warpName;
    }
    
    public String warpDestination() {
        return warpDestination;
    }
    
    public void setWarpDestination(String warpDestination) {
        this.warpDestination = warpDestination;
    }

    // ==================== Sharing Controls ====================

    public boolean isSelfDestruct() {
        return selfDestruct;
    }

    public Long selfDestructAt() {
        return selfDestructAt;
    }

    /**
     * Opens use to everyone by clearing private, party and restricted, and locks interaction and
     * breaking; the countdown itself stays unstarted until selfDestructAt is set.
     */
    public void activateSelfDestruct() {
        this.selfDestruct = true;
        this.selfDestructAt = null;
        this.privateAccess = false;
        this.partyOnly = false;
        this.restricted = false;
        this.interactionLocked = true;
        this.breakLocked = true;
    }

    public void clearSelfDestruct() {
        this.selfDestruct = false;
        this.selfDestructAt = null;
    }

    /**
     * Does nothing unless self-destruct is active.
     */
    public void triggerSelfDestructNow() {
        if (!selfDestruct) {
            return;
        }
        // Backdates the start by a full window so the record reads as expired at once: with now =
        // 1,000,000, selfDestructAt becomes 700,000 and elapsed time is already 300,000.
        this.selfDestructAt = System.currentTimeMillis() - SELF_DESTRUCT_WINDOW_MS;
    }

    public boolean isSelfDestructExpired() {
        if (!selfDestruct || selfDestructAt == null) {
            return false;
        }
        // The boundary is inclusive: exactly 300,000 ms after the start counts as expired.
        return System.currentTimeMillis() - selfDestructAt >= SELF_DESTRUCT_WINDOW_MS;
    }

    public long selfDestructRemainingMs() {
        // -1 marks that no countdown is running, which is distinct from 0, meaning the countdown
        // has run out.
        if (!selfDestruct || selfDestructAt == null) {
            return -1L;
        }
        long elapsed = System.currentTimeMillis() - selfDestructAt;
        long remaining = SELF_DESTRUCT_WINDOW_MS - elapsed;
        // Example: started 60,000 ms ago gives 240,000; once past the window the negative result
        // is clamped to 0.
        return Math.max(0L, remaining);
    }

    public boolean isServerTeleporter() {
        return serverTeleporter;
    }

    public void setServerTeleporter(boolean serverTeleporter) {
        this.serverTeleporter = serverTeleporter;
    }

    public boolean isSingleUse() {
        return singleUse;
    }

    public void setSingleUse(boolean singleUse) {
        this.singleUse = singleUse;
    }

    public boolean hideMapWaypoint() {
        return hideMapWaypoint;
    }

    public void setHideMapWaypoint(boolean hideMapWaypoint) {
        this.hideMapWaypoint = hideMapWaypoint;
    }

    public boolean allowPublicDestinationChange() {
        return allowPublicDestinationChange;
    }

    public void setAllowPublicDestinationChange(boolean allowPublicDestinationChange) {
        this.allowPublicDestinationChange = allowPublicDestinationChange;
    }
    
    // ==================== Subowner Management ====================
    
    /**
     * Add a subowner with default permissions.
     * @return true if added, false if already exists or is owner
     */
    public boolean addSubowner(UUID uuid) {
        // A null UUID and the owner are both refused, since the owner cannot also be a subowner.
        if (uuid == null || isOwner(uuid)) {
            return false;
        }
        // An existing subowner keeps its current rule; a duplicate add returns false and changes
        // nothing.
        if (subowners.containsKey(uuid)) {
            return false;
        }
        subowners.put(uuid, new SubownerRule(uuid));
        return true;
    }
    
    /**
     * Add a subowner with specific permissions.
     * @return true if added, false if already exists or is owner
     */
    public boolean addSubowner(UUID uuid, SubownerRule rule) {
        if (uuid == null || isOwner(uuid)) {
            return false;
        }
        if (subowners.containsKey(uuid)) {
            return false;
        }
        // The rule is stored as passed; a null rule makes ConcurrentHashMap.put throw.
        subowners.put(uuid, rule);
        return true;
    }
    
    /**
     * Remove a subowner.
     * @return true if removed, false if not found
     */
    public boolean removeSubowner(UUID uuid) {
        // The null guard avoids ConcurrentHashMap.remove throwing on a null key.
        return uuid != null && subowners.remove(uuid) != null;
    }
    
    /**
     * Clear all subowners.
     */
    public void clearSubowners() {
        subowners.clear();
    }
    
    /**
     * Get all subowner UUIDs.
     */
    public Set<UUID> subowners() {
        // Returns a copied snapshot, so later adds or removals are not reflected in it.
        return Collections.unmodifiableSet(new HashSet<>(subowners.keySet()));
    }
    
    /**
     * Get the rule for a specific subowner.
     */
    public SubownerRule subownerRule(UUID uuid) {
        return uuid == null ? null : subowners.get(uuid);
    }
    
    /**
     * Get all subowner rules.
     */
    public Collection<SubownerRule> allSubownerRules() {
        // Unlike subowners(), this is a read-only live view of the map's values and shows later
        // changes.
        return Collections.unmodifiableCollection(subowners.values());
    }
    
    /**
     * Get a snapshot of the subowner map.
     */
    public Map<UUID, SubownerRule> subownerMapCopy() {
        // Copied into a new HashMap, so this is a fixed snapshot that can be handed out for saving
        // or display.
        return Collections.unmodifiableMap(new HashMap<>(subowners));
    }
    
    // ==================== Permission Checks ====================
    
    /**
     * Check if a player can rename this teleporter.
     */
    public boolean canSubownerRename(UUID uuid) {
        // The owner always passes; a null UUID or a non-subowner gets a null rule and so returns
        // false.
        if (isOwner(uuid)) return true;
        SubownerRule rule = subownerRule(uuid);
        return rule != null && rule.canRename();
    }
    
    /**
     * Check if a player can set destination.
     */
    public boolean canSubownerSetDestination(UUID uuid) {
        if (isOwner(uuid)) return true;
        SubownerRule rule = subownerRule(uuid);
        return rule != null && rule.canSetDestination();
    }
    
    /**
     * Check if a player can modify settings.
     */
    public boolean canSubownerModifySettings(UUID uuid) {
        if (isOwner(uuid)) return true;
        SubownerRule rule = subownerRule(uuid);
        return rule != null && rule.canModifySettings();
    }
    
    /**
     * Check if a player can break this teleporter.
     */
    public boolean canSubownerBreak(UUID uuid) {
        if (isOwner(uuid)) return true;
        SubownerRule rule = subownerRule(uuid);
        return rule != null && rule.canBreak();
    }
    
    // ==================== Player Access Checks ====================
    
    /**
     * Check if a player can use this teleporter.
     */
    public boolean canPlayerUse(UUID uuid) {
        // Unowned teleporters can be used by anyone, including callers with a null UUID.
        if (ownerUuid == null) {
            return true;
        }
        if (isOwner(uuid)) {
            return true;
        }
        // Checked before the subowner test, so subowners are shut out too. Example:
        // restricted=false, partyOnly=true gives true for a subowner and false for a stranger.
        if (restricted) {
            return false;
        }
        if (isTrusted(uuid)) {
            return true;
        }
        return !partyOnly;
    }
    
    /**
     * Check if a player can see this teleporter.
     */
    public boolean canPlayerSee(UUID uuid) {
        if (ownerUuid == null) {
            return true;
        }
        // Privacy hides the teleporter only when it has an owner; otherwise everyone sees it.
        if (!privateAccess) {
            return true;
        }
        return isOwnerOrTrusted(uuid);
    }
    
    /**
     * Check if a player can interact with this teleporter.
     */
    public boolean canPlayerInteract(UUID uuid) {
        // Checked before ownership, so while self-destruct is active even the owner cannot
        // interact.
        if (selfDestruct) {
            return false;
        }
        if (ownerUuid == null) {
            return true;
        }
        // Any subowner bypasses interactionLocked, whatever their rule allows.
        if (isOwnerOrTrusted(uuid)) {
            return true;
        }
        return !interactionLocked;
    }
    
    /**
     * Check if a player can break this teleporter.
     */
    public boolean canPlayerBreak(UUID uuid) {
        if (selfDestruct) {
            return false;
        }
        if (ownerUuid == null) {
            return true;
        }
        if (isOwner(uuid)) {
            return true;
        }
        // Repeats the owner test, then passes a subowner whose rule has canBreak; other subowners
        // fall through to breakLocked like any other player.
        if (canSubownerBreak(uuid)) {
            return true;
        }
        return !breakLocked;
    }
    
    // ==================== Utilities ====================
    
    /**
     * Get the display name for this teleporter.
     */
    public String displayName() {
        // Example: warpName "Spawn" returns "Spawn"; an empty name in world "world" at 10, 64, -3
        // returns "world (10, 64, -3)".
        if (warpName != null && !warpName.isEmpty()) {
            return warpName;
        }
        return "%s (%d, %d, %d)".formatted(worldName, blockX, blockY, blockZ);
    }
    
    /**
     * Get display name with restriction suffix if applicable.
     */
    public String displayNameWithRestriction(String restrictedLabel) {
        String base = displayName();
        // Example: "Spawn" with label "Private" and partyOnly set gives "Spawn - (Private)".
        if (restricted || partyOnly) {
            return base + " - (" + restrictedLabel + ")";
        }
        return base;
    }
    
    /**
     * Build the location key for a given world and block position.
     */
    public static String formatLocationKey(String worldName, int x, int y, int z) {
        // Example: world "world" at 10, 64, -3 gives "world:10:64:-3", the same string stored in
        // locationKey.
        return "%s:%d:%d:%d".formatted(worldName, x, y, z);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TeleporterRecord other) {
            // Only the location is compared, so two records for the same block with different
            // owners or flags are equal.
            return locationKey.equals(other.locationKey);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return locationKey.hashCode();
    }
    
    @Override
    public String toString() {
        return "TeleporterRecord[" + locationKey + ", owner=" + ownerUuid + "]";
    }
}
