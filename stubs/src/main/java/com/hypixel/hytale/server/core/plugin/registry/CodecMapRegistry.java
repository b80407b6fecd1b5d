// Stand-in of the Hytale server: a plugin's view for registering types in a codec map.
package com.hypixel.hytale.server.core.plugin.registry;

import com.hypixel.hytale.codec.*;
import com.hypixel.hytale.codec.lookup.*;

public class CodecMapRegistry<T> {
    private final CodecMapCodec<T> mapCodec;

    public CodecMapRegistry(CodecMapCodec<T> mapCodec) { this.mapCodec = mapCodec; }

    public CodecMapRegistry<T> register(String id, Class<? extends T> type, Codec<? extends T> codec) {
        mapCodec.register(id, type, codec);
        return this;
    }
}
