// Stand-in of the Hytale server: codec choosing a registered codec by the object's type key.
package com.hypixel.hytale.codec.lookup;

import com.google.gson.*;
import com.hypixel.hytale.codec.*;

import java.util.*;
import java.util.concurrent.*;

public class CodecMapCodec<T> implements Codec<T> {
    private final String typeKey;
    private final Map<String, Codec<? extends T>> codecs = new ConcurrentHashMap<>();
    public CodecMapCodec(String typeKey) { this.typeKey = typeKey; }
    public void register(String id, Class<? extends T> type, Codec<? extends T> codec) { codecs.put(id, codec); }

    public T decodeJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        String id = object.has(typeKey) ? object.get(typeKey).getAsString() : null;
        Codec<? extends T> codec = id == null ? null : codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Unknown " + typeKey + ": " + id);
        }
        return codec.decodeJson(object);
    }
}
