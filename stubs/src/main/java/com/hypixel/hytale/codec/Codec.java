// Stand-in of the Hytale server: decoder of Gson JSON values.
package com.hypixel.hytale.codec;

import com.google.gson.*;

import java.util.function.*;

/** Decodes one JSON value; JSON null or absent gives null. Numbers and booleans also accept strings. */
public interface Codec<T> {
    Codec<String> STRING = of(JsonElement::getAsString);
    Codec<Boolean> BOOLEAN = of(j -> {
        String s = j.getAsString();
        if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
            throw new IllegalArgumentException("Not a boolean: " + s);
        }
        return Boolean.parseBoolean(s);
    });
    Codec<Integer> INTEGER = of(JsonElement::getAsInt);
    Codec<Double> DOUBLE = of(JsonElement::getAsDouble);
    T decodeJson(JsonElement json);

    private static <T> Codec<T> of(Function<JsonElement, T> f) {
        return j -> j == null || j.isJsonNull() ? null : f.apply(j);
    }
}
