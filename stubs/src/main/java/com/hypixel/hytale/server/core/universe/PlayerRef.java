// Stand-in of the Hytale server: a connected player (entity component), and the host's output hook.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import java.util.*;
import java.util.function.*;

public class PlayerRef {
    /** Host output hook: every line the stand-in shows a player (chat, pages, teleports, particles). */
    public static Consumer<String> OUTPUT = System.out::println;
    private static final ComponentType<EntityStore, PlayerRef> TYPE = new ComponentType<>(PlayerRef.class);
    private final UUID uuid;
    private final String username;
    private Ref<EntityStore> reference;

    public PlayerRef(UUID uuid, String username) {
        this.uuid = uuid;
        this.username = username;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() { return TYPE; }
    public UUID getUuid() { return uuid; }
    public String getUsername() { return username; }

    /** Prints "[name] chat: text", plus " {#rrggbb}" when coloured. */
    public void sendMessage(Message message) {
        show("chat: " + message.getRawText() + (message.getColor() == null ? "" : " {" + message.getColor() + "}"));
    }

    public Ref<EntityStore> getReference() { return reference; }

    public void setReference(Ref<EntityStore> reference) { this.reference = reference; }

    public void show(String line) { OUTPUT.accept("[" + username + "] " + line); }
}
