// Stand-in of the Hytale server: a named destination in a world.
package com.hypixel.hytale.builtin.teleport;

import com.hypixel.hytale.math.vector.*;
import com.hypixel.hytale.server.core.modules.entity.teleport.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.*;

import java.time.*;

public class Warp {
    private final Transform transform;
    private final String id;
    private final String world;

    public Warp(Transform transform, String id, World world, String creator, Instant creationDate) {
        this.transform = transform;
        this.id = id;
        this.world = world.getName();
    }

    public String getId() { return id; }
    public String getWorld() { return world; }

    public Teleport toTeleport() {
        World w = Universe.get().getWorld(world);
        return w == null ? null : Teleport.createForPlayer(w, transform);
    }
}
