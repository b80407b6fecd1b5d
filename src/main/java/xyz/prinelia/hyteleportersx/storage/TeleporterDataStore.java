/*
 * Contract for bulk storage of teleporters and destinations, each passed whole as a map keyed by
 * string. Every method except close may throw any exception, while close declares no checked
 * exception.
 */
package xyz.prinelia.hyteleportersx.storage;

import java.util.Map;

import xyz.prinelia.hyteleportersx.data.DestinationRecord;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;

public interface TeleporterDataStore extends AutoCloseable {

    Map<String, TeleporterRecord> loadTeleporters() throws Exception;

    Map<String, DestinationRecord> loadDestinations() throws Exception;

    void saveTeleporters(Map<String, TeleporterRecord> teleporters) throws Exception;

    void saveDestinations(Map<String, DestinationRecord> destinations) throws Exception;

    boolean isEmpty() throws Exception;

    @Override
    void close();
}
