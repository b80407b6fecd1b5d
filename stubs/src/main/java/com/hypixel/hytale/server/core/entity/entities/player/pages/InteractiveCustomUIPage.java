// Stand-in of the Hytale server: a custom page receiving event data decoded by its codec.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.builder.*;
import com.hypixel.hytale.component.*;
import com.hypixel.hytale.protocol.packets.interface_.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

public abstract class InteractiveCustomUIPage<T> extends CustomUIPage {
    private final BuilderCodec<T> eventDataCodec;

    public InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> eventDataCodec) {
        super(playerRef, lifetime);
        this.eventDataCodec = eventDataCodec;
    }

    public void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data) { }

    public BuilderCodec<T> getEventDataCodec() { return eventDataCodec; }
}
