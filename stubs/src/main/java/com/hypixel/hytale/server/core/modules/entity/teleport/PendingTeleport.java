// Stand-in of the Hytale server: marks a teleport waiting for the client (never added by the stand-in).
package com.hypixel.hytale.server.core.modules.entity.teleport;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

public class PendingTeleport {
    private static final ComponentType<EntityStore, PendingTeleport> TYPE = new ComponentType<>(PendingTeleport.class);
    public static ComponentType<EntityStore, PendingTeleport> getComponentType() { return TYPE; }
}
