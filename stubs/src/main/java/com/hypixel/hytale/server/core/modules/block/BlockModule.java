// Stand-in of the Hytale server: block entities (ChunkStore entities with a BlockStateInfo at a position).
package com.hypixel.hytale.server.core.modules.block;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.universe.world.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import org.joml.Vector3i;

public final class BlockModule {
    private BlockModule() { }

    public static Ref<ChunkStore> getBlockEntity(World world, int x, int y, int z) {
        Store<ChunkStore> store = world.getChunkStore().getStore();
        Vector3i at = new Vector3i(x, y, z);
        for (Ref<ChunkStore> ref : store.getEntities()) {
            BlockStateInfo info = store.getComponent(ref, BlockStateInfo.getComponentType());
            if (info != null && info.position.equals(at)) {
                return ref;
            }
        }
        return null;
    }

    public static class BlockStateInfo {
        private static final ComponentType<ChunkStore, BlockStateInfo> TYPE = new ComponentType<>(BlockStateInfo.class);
        private final Vector3i position;
        private boolean needsSaving;

        public BlockStateInfo(int x, int y, int z) { this.position = new Vector3i(x, y, z); }
        public static ComponentType<ChunkStore, BlockStateInfo> getComponentType() { return TYPE; }
        public void markNeedsSaving() { needsSaving = true; }
    }
}
