// Stand-in of the Hytale server: key/value pairs a UI event sends ("@X" keys carry element values).
package com.hypixel.hytale.server.core.ui.builder;

import com.google.gson.*;

public class EventData {
    private final JsonObject values = new JsonObject();
    public static EventData of(String key, String value) { return new EventData().append(key, value); }

    public EventData append(String key, String value) {
        values.addProperty(key, value);
        return this;
    }

    public String toString() { return values.toString(); }
}
