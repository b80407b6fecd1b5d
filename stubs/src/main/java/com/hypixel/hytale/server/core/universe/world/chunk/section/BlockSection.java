// Stand-in of the Hytale server: block ids and rotations of one section, by world coordinates.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import java.util.*;

import org.joml.Vector3i;

public class BlockSection {
    private static final ComponentType<ChunkStore, BlockSection> TYPE = new ComponentType<>(BlockSection.class);
    private final Map<Vector3i, int[]> blocks = new HashMap<>();
    public static ComponentType<ChunkStore, BlockSection> getComponentType() { return TYPE; }

    public int get(int x, int y, int z) { return blocks.getOrDefault(new Vector3i(x, y, z), new int[2])[0]; }

    public int getRotationIndex(int x, int y, int z) {
        return blocks.getOrDefault(new Vector3i(x, y, z), new int[2])[1];
    }

    /** Id 0 clears the block; true if anything changed. */
    public boolean set(int x, int y, int z, int id, int rotation) {
        int[] old = blocks.get(new Vector3i(x, y, z));
        if (id == 0) {
            blocks.remove(new Vector3i(x, y, z));
            return old != null;
        }
        blocks.put(new Vector3i(x, y, z), new int[] {id, rotation});
        return old == null || old[0] != id || old[1] != rotation;
    }
}
