// Stand-in of the Hytale server: block component naming the warp a teleporter block leads to.
package com.hypixel.hytale.builtin.adventure.teleporter.component;

import com.hypixel.hytale.builtin.teleport.*;
import com.hypixel.hytale.component.*;
import com.hypixel.hytale.math.vector.*;
import com.hypixel.hytale.server.core.modules.entity.teleport.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3i;

public class Teleporter {
    private static final ComponentType<ChunkStore, Teleporter> TYPE = new ComponentType<>(Teleporter.class);
    private String warp;

    public static ComponentType<ChunkStore, Teleporter> getComponentType() { return TYPE; }
    public String getWarp() { return warp; }
    public void setWarp(String warp) { this.warp = warp; }

    /** The public warp of that (lower-cased) name as a Teleport; null without one. */
    public Teleport toTeleport(Vector3d currentPosition, Vector3f currentRotation, Vector3i blockPosition) {
        Warp w = warp == null ? null : TeleportPlugin.get().getWarps().get(warp.toLowerCase());
        return w == null ? null : w.toTeleport();
    }
}
