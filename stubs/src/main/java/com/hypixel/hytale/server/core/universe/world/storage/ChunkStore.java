// Stand-in of the Hytale server: a world's block store: section entities (32^3 blocks) and block entities.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.universe.world.*;
import com.hypixel.hytale.server.core.universe.world.chunk.section.*;

import java.util.*;

import org.joml.Vector3i;

public class ChunkStore {
    private final World world;
    private final Store<ChunkStore> store = new Store<>(this);
    private final Map<Vector3i, Ref<ChunkStore>> sections = new HashMap<>();
    public ChunkStore(World world) { this.world = world; }
    public World getWorld() { return world; }
    public Store<ChunkStore> getStore() { return store; }

    /** The section entity holding that block, made (with an empty BlockSection) on first use. */
    public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
        return sections.computeIfAbsent(new Vector3i(x >> 5, y >> 5, z >> 5), k -> {
            Ref<ChunkStore> ref = store.addEntity();
            store.putComponent(ref, BlockSection.getComponentType(), new BlockSection());
            return ref;
        });
    }
}
