// Stand-in of the Hytale server: object codec built from keyed fields, with parent codec fields.
package com.hypixel.hytale.codec.builder;

import com.google.gson.*;
import com.hypixel.hytale.codec.*;

import java.util.*;
import java.util.function.*;

/** Decodes a JSON object: new instance, parent's fields, then own fields; absent keys are left alone. */
public class BuilderCodec<T> implements Codec<T> {
    private final Supplier<T> factory;
    private final BuilderCodec<? super T> parent;
    private final List<BiConsumer<T, JsonObject>> fields;

    private BuilderCodec(Builder<T> b) {
        factory = b.factory;
        parent = b.parent;
        fields = List.copyOf(b.fields);
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> factory) { return new Builder<>(factory, null); }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> factory, BuilderCodec<? super T> parent) {
        return new Builder<>(factory, parent);
    }

    public static <T> Builder<T> abstractBuilder(Class<T> type) { return new Builder<>(null, null); }

    public T decodeJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (factory == null) {
            throw new IllegalStateException("abstract codec");
        }
        T value = factory.get();
        decodeInto(value, json.getAsJsonObject());
        return value;
    }

    private void decodeInto(T value, JsonObject json) {
        if (parent != null) {
            parent.decodeInto(value, json);
        }
        fields.forEach(f -> f.accept(value, json));
    }

    public static class Builder<T> {
        private final Supplier<T> factory;
        private final BuilderCodec<? super T> parent;
        private final List<BiConsumer<T, JsonObject>> fields = new ArrayList<>();

        private Builder(Supplier<T> factory, BuilderCodec<? super T> parent) {
            this.factory = factory;
            this.parent = parent;
        }

        /**
         * The getter is dropped because this stub only decodes; the Hytale codec also encodes
         * values through the getter.
         */
        public <F> FieldBuilder<T, F> append(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            return new FieldBuilder<>(this, key, setter);
        }

        /** The inherit function (asset parent values) is not used: the stand-in has no asset inheritance. */
        public <F> FieldBuilder<T, F> appendInherited(KeyedCodec<F> key, BiConsumer<T, F> setter,
                Function<T, F> getter, BiConsumer<T, T> inherit) {
            return new FieldBuilder<>(this, key, setter);
        }

        public <F> Builder<T> addField(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            return append(key, setter, getter).add();
        }

        public BuilderCodec<T> build() { return new BuilderCodec<>(this); }
    }

    public static class FieldBuilder<T, F> {
        private final Builder<T> owner;
        private final KeyedCodec<F> key;
        private final BiConsumer<T, F> setter;

        private FieldBuilder(Builder<T> owner, KeyedCodec<F> key, BiConsumer<T, F> setter) {
            this.owner = owner;
            this.key = key;
            this.setter = setter;
        }

        public FieldBuilder<T, F> documentation(String text) { return this; }

        public Builder<T> add() {
            owner.fields.add((value, json) -> {
                if (json.has(key.getKey())) {
                    setter.accept(value, key.getCodec().decodeJson(json.get(key.getKey())));
                }
            });
            return owner;
        }
    }
}
