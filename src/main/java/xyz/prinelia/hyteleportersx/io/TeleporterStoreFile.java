/*
 * Loads and saves teleporter records as one JSON document by filling the read, write and create
 * hooks of BlockingDiskFile. read parses a root object holding a Teleporters array into a map
 * keyed by each record's location key. write serializes the same map back with matching property
 * names, and create seeds an empty array. The map is shared state: getTeleporters hands out the
 * live instance, and read replaces it with a new one. Small helpers turn absent or null JSON
 * values into defaults so partial entries still load.
 */
package xyz.prinelia.hyteleportersx.io;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.util.io.BlockingDiskFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.config.HyTeleporterConfig;
import xyz.prinelia.hyteleportersx.data.SubownerRule;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;

/**
 * JSON file storage for teleporter records.
 */
public final class TeleporterStoreFile extends BlockingDiskFile {

    /**
     * Keyed by TeleporterRecord.locationKey(). The reference is swapped on each read, so a caller
     * must fetch it again through getTeleporters after a reload; a reference kept from before
     * still points at the old map.
     */
    private ConcurrentHashMap<String, TeleporterRecord> teleporters = new ConcurrentHashMap<>();

    public TeleporterStoreFile() {
        super(StoragePaths.getTeleportersFile());
    }

    @Override
    protected void read(BufferedReader reader) throws IOException {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        if (root == null) {
            return;
        }
        HyTeleporterConfig config = HyTeleportersXPlugin.getConfigOrDefault();
        // The map is replaced only after the root parses. A document without a Teleporters array
        // therefore ends up with an empty map rather than the previous contents.
        this.teleporters = new ConcurrentHashMap<>();
        JsonArray entries = root.getAsJsonArray("Teleporters");
        if (entries == null) {
            return;
        }
        for (JsonElement element : entries) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject obj = element.getAsJsonObject();

            UUID ownerUuid = parseUuid(obj.get("Owner"));
            String world = getString(obj, "World");
            JsonObject pos = obj.getAsJsonObject("Pos");
            // Entries lacking a world name or a Pos object are skipped; once Pos is present it
            // must hold X, Y and Z.
            if (world == null || pos == null) {
                continue;
            }

            int x = pos.get("X").getAsInt();
            int y = pos.get("Y").getAsInt();
            int z = pos.get("Z").getAsInt();

            // Flags may be absent entirely, in which case getBool returns each fallback. ShowWorld
            // and ShowCoords then default to true, AllowPublicDestinationChange to the config
            // default, and every other flag to false.
            JsonObject flags = obj.getAsJsonObject("Flags");
            boolean privateAccess = getBool(flags, "Private", false);
            boolean partyOnly = getBool(flags, "PartyOnly", false);
            boolean restricted = getBool(flags, "Restricted", false);
            boolean interactionLocked = getBool(flags, "InteractionLocked", false);
            boolean breakLocked = getBool(flags, "BreakLocked", false);
            boolean showWorld = getBool(flags, "ShowWorld", true);
            boolean showCoords = getBool(flags, "ShowCoords", true);
            boolean selfDestruct = getBool(flags, "SelfDestruct", false);
            boolean serverTeleporter = getBool(flags, "ServerTeleporter", false);
            boolean singleUse = getBool(flags, "SingleUse", false);
            boolean hideMapWaypoint = getBool(flags, "HideMapWaypoint", false);
            boolean allowPublicDestinationChange = getBool(flags, "AllowPublicDestinationChange", config.defaultAllowAnyoneChangeDestination());
            String warpName = getString(obj, "WarpName");
            String warpDestination = getString(obj, "WarpDestination");
            // A missing PlacedAt is filled with the load time, while SelfDestructAt stays null
            // when absent or JSON null.
            long placedAt = obj.has("PlacedAt") ? obj.get("PlacedAt").getAsLong() : System.currentTimeMillis();
            Long selfDestructAt = obj.has("SelfDestructAt") && !obj.get("SelfDestructAt").isJsonNull()
                    ? obj.get("SelfDestructAt").getAsLong()
                    : null;

            Map<UUID, SubownerRule> subowners = new ConcurrentHashMap<>();
            JsonArray subownerArray = obj.getAsJsonArray("Subowners");
            if (subownerArray != null) {
                // Subowner entries that are not objects or have no parseable Uuid are dropped;
                // missing permission keys default to false.
                for (JsonElement subElement : subownerArray) {
                    if (!subElement.isJsonObject()) {
                        continue;
                    }
                    JsonObject sub = subElement.getAsJsonObject();
                    UUID uuid = parseUuid(sub.get("Uuid"));
                    if (uuid == null) {
                        continue;
                    }
                    boolean canRename = getBool(sub, "Rename", false);
                    boolean canDest = getBool(sub, "Destination", false);
                    boolean canSettings = getBool(sub, "Settings", false);
                    boolean canBreak = getBool(sub, "Break", false);
                    subowners.put(uuid, new SubownerRule(uuid, canRename, canDest, canSettings, canBreak));
                }
            }

            TeleporterRecord record = new TeleporterRecord(
                ownerUuid,
                world,
                x,
                y,
                z,
                privateAccess,
                partyOnly,
                restricted,
                interactionLocked,
                breakLocked,
                showWorld,
                showCoords,
                warpName,
                warpDestination,
                placedAt,
                selfDestruct,
                selfDestructAt,
                serverTeleporter,
                singleUse,
                hideMapWaypoint,
                allowPublicDestinationChange,
                subowners
            );
            // Two entries with the same location key collapse into one, and the later entry in the
            // array wins.
            teleporters.put(record.locationKey(), record);
        }
    }

    @Override
    protected void write(BufferedWriter writer) throws IOException {
        JsonObject root = new JsonObject();
        JsonArray entries = new JsonArray();

        // Iterates the live map; ConcurrentHashMap iteration tolerates concurrent edits but may or
        // may not reflect them.
        for (TeleporterRecord record : teleporters.values()) {
            JsonObject obj = new JsonObject();
            // A null owner is written as JSON null, which parseUuid reads back as null.
            obj.addProperty("Owner", record.ownerUuid() != null ? record.ownerUuid().toString() : null);
            obj.addProperty("World", record.worldName());

            JsonObject pos = new JsonObject();
            pos.addProperty("X", record.blockX());
            pos.addProperty("Y", record.blockY());
            pos.addProperty("Z", record.blockZ());
            obj.add("Pos", pos);

            JsonObject flags = new JsonObject();
            flags.addProperty("Private", record.isPrivateAccess());
            flags.addProperty("PartyOnly", record.isPartyOnly());
            flags.addProperty("Restricted", record.isRestricted());
            flags.addProperty("InteractionLocked", record.isInteractionLocked());
            flags.addProperty("BreakLocked", record.isBreakLocked());
            flags.addProperty("ShowWorld", record.showWorld());
            flags.addProperty("ShowCoords", record.showCoords());
            flags.addProperty("SelfDestruct", record.isSelfDestruct());
            flags.addProperty("ServerTeleporter", record.isServerTeleporter());
            flags.addProperty("SingleUse", record.isSingleUse());
            flags.addProperty("HideMapWaypoint", record.hideMapWaypoint());
            flags.addProperty("AllowPublicDestinationChange", record.allowPublicDestinationChange());
            obj.add("Flags", flags);

            // Optional fields are omitted when null, matching read, which treats an absent
            // WarpName, WarpDestination or SelfDestructAt as null.
            if (record.warpName() != null) {
                obj.addProperty("WarpName", record.warpName());
            }
            if (record.warpDestination() != null) {
                obj.addProperty("WarpDestination", record.warpDestination());
            }
            obj.addProperty("PlacedAt", record.placedAt());
            if (record.selfDestructAt() != null) {
                obj.addProperty("SelfDestructAt", record.selfDestructAt());
            }

            // An empty subowner set writes no Subowners key; read turns the missing array back
            // into an empty map.
            if (!record.subownerMapCopy().isEmpty()) {
                JsonArray subs = new JsonArray();
                for (SubownerRule rule : record.subownerMapCopy().values()) {
                    JsonObject sub = new JsonObject();
                    sub.addProperty("Uuid", rule.playerUuid().toString());
                    sub.addProperty("Rename", rule.canRename());
                    sub.addProperty("Destination", rule.canSetDestination());
                    sub.addProperty("Settings", rule.canModifySettings());
                    sub.addProperty("Break", rule.canBreak());
                    subs.add(sub);
                }
                obj.add("Subowners", subs);
            }

            entries.add(obj);
        }

        root.add("Teleporters", entries);
        writer.write(root.toString());
    }

    @Override
    protected void create(BufferedWriter writer) throws IOException {
        // Produces {"Teleporters":[]}, which read loads as an empty map.
        JsonObject root = new JsonObject();
        root.add("Teleporters", new JsonArray());
        writer.write(root.toString());
    }

    public ConcurrentHashMap<String, TeleporterRecord> getTeleporters() {
        return teleporters;
    }

    /**
     * A null object, a missing key and JSON null all map to null, so callers test only one case.
     */
    private static String getString(JsonObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        if (obj.has(key) && !obj.get(key).isJsonNull()) {
            return obj.get(key).getAsString();
        }
        return null;
    }

    /**
     * Follows the same rules as getString but yields the caller's fallback, letting each flag
     * choose its own default.
     */
    private static boolean getBool(JsonObject obj, String key, boolean fallback) {
        if (obj == null || key == null) {
            return fallback;
        }
        if (obj.has(key) && !obj.get(key).isJsonNull()) {
            return obj.get(key).getAsBoolean();
        }
        return fallback;
    }

    /**
     * Null, JSON null, an empty string, the text "null" in any case, and malformed text such as
     * "abc" all yield null rather than an exception.
     */
    private static UUID parseUuid(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            String raw = element.getAsString();
            if (raw == null || raw.isEmpty() || "null".equalsIgnoreCase(raw)) {
                return null;
            }
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
