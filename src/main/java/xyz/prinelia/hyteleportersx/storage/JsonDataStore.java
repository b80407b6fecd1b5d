package xyz.prinelia.hyteleportersx.storage;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import xyz.prinelia.hyteleportersx.data.DestinationRecord;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;
import xyz.prinelia.hyteleportersx.io.StoragePaths;
import xyz.prinelia.hyteleportersx.io.TeleporterStoreFile;

/**
 * Teleporters in TeleporterStoreFile (Teleporters.json) and hidden warps in Destinations.json,
 * both under StoragePaths.getRoot(). Destinations.json holds
 * {"Destinations":[{"Name":..,"World":..,"X":..,"Y":..,"Z":..,"Pitch":..,"Yaw":..,"Roll":..}]};
 * a missing file loads as no destinations. Calls are serialized on this store.
 */
public final class JsonDataStore implements TeleporterDataStore {

    /**
     * UpperCamel keys, except that worldName is written as "World".
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().setFieldNamingStrategy(field ->
            field.getName().equals("worldName") ? "World" : FieldNamingPolicy.UPPER_CAMEL_CASE.translateName(field))
            .create();

    private final TeleporterStoreFile file = new TeleporterStoreFile();

    /**
     * Reads Teleporters.json (writing an empty one first when absent) and returns a copy keyed by
     * location key, so later changes to the result do not reach the file until saveTeleporters.
     */
    @Override
    public synchronized Map<String, TeleporterRecord> loadTeleporters() {
        StoragePaths.ensureRoot();
        file.syncLoad();
        return new ConcurrentHashMap<>(file.getTeleporters());
    }

    /**
     * Keyed by name. Entries without a Name or World are dropped.
     */
    @Override
    public synchronized Map<String, DestinationRecord> loadDestinations() throws IOException {
        Map<String, DestinationRecord> result = new ConcurrentHashMap<>();
        Path path = StoragePaths.getDestinationsFile();
        if (!Files.isRegularFile(path)) {
            return result;
        }
        DestinationsFile stored;
        try (Reader reader = Files.newBufferedReader(path)) {
            stored = GSON.fromJson(reader, DestinationsFile.class);
        }
        if (stored != null && stored.destinations() != null) {
            for (DestinationRecord destination : stored.destinations()) {
                if (destination != null && destination.name() != null && destination.worldName() != null) {
                    result.put(destination.name(), destination);
                }
            }
        }
        return result;
    }

    /**
     * The file then holds exactly the given records.
     */
    @Override
    public synchronized void saveTeleporters(Map<String, TeleporterRecord> teleporters) {
        StoragePaths.ensureRoot();
        Map<String, TeleporterRecord> live = file.getTeleporters();
        live.clear();
        live.putAll(teleporters);
        file.syncSave();
    }

    /**
     * Writes a temporary file first and moves it into place, so a failed write keeps the old file.
     */
    @Override
    public synchronized void saveDestinations(Map<String, DestinationRecord> destinations) throws IOException {
        StoragePaths.ensureRoot();
        Path path = StoragePaths.getDestinationsFile();
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(temp, GSON.toJson(new DestinationsFile(new ArrayList<>(destinations.values()))));
        Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * True when Teleporters.json is absent or holds no records. An absent file is not created.
     */
    @Override
    public synchronized boolean isEmpty() {
        if (!Files.isRegularFile(file.getPath())) {
            return true;
        }
        file.syncLoad();
        return file.getTeleporters().isEmpty();
    }

    @Override
    public void close() {
    }

    private record DestinationsFile(@Nonnull List<DestinationRecord> destinations) {
    }
}
