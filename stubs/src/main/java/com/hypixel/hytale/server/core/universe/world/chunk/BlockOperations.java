// Stand-in of the Hytale server: writes a block into its section.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.*;
import com.hypixel.hytale.server.core.modules.block.*;
import com.hypixel.hytale.server.core.universe.world.chunk.section.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

public final class BlockOperations {
    private BlockOperations() { }

    /** Id 0 also removes the block entity there. Returns whether the block changed (filler and settings unused). */
    public static boolean setBlock(ChunkStore chunkStore, Ref<ChunkStore> sectionRef, int x, int y, int z, int id,
            BlockType type, int rotation, int filler, int settings) {
        BlockSection section = chunkStore.getStore().getComponent(sectionRef, BlockSection.getComponentType());
        if (section == null) {
            return false;
        }
        boolean changed = section.set(x, y, z, id, rotation);
        Ref<ChunkStore> blockEntity = BlockModule.getBlockEntity(chunkStore.getWorld(), x, y, z);
        if (id == 0 && blockEntity != null) {
            chunkStore.getStore().removeEntity(blockEntity);
            changed = true;
        }
        return changed;
    }
}
