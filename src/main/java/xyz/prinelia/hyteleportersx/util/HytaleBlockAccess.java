/*
 * Static helpers map a world block coordinate to its chunk section through the world's chunk
 * store, then read, replace or clear the block stored there. Each method that needs a section
 * first looks up the section reference at that coordinate and gives up (null, false, or no write)
 * when the reference is null or invalid. Block types are converted to and from numeric ids through
 * the BlockType asset map.
 */
package xyz.prinelia.hyteleportersx.util;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/**
 * Centralizes direct block/chunk/entity access.
 */
public final class HytaleBlockAccess {

    private HytaleBlockAccess() {
    }

    /**
     * Returns null when the section reference is missing or invalid, so callers must check before
     * passing the result to getBlockType.
     */
    public static BlockSection getBlockSection(World world, int blockX, int blockY, int blockZ) {
        ChunkStore chunkStore = world.getChunkStore();
        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(blockX, blockY, blockZ);
        return sectionRef != null && sectionRef.isValid()
                ? chunkStore.getStore().getComponentConcurrent(sectionRef, BlockSection.getComponentType())
                : null;
    }

    /**
     * The section must be non-null; the numeric id stored at the coordinate is resolved to its
     * BlockType through the asset map.
     */
    public static BlockType getBlockType(BlockSection section, int blockX, int blockY, int blockZ) {
        return BlockType.getAssetMap().getAsset(section.get(blockX, blockY, blockZ));
    }

    public static void setBlockVariant(World world, int blockX, int blockY, int blockZ, BlockType variant) {
        ChunkStore chunkStore = world.getChunkStore();
        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(blockX, blockY, blockZ);
        if (sectionRef == null || !sectionRef.isValid()) {
            return;
        }

        // The section is read only to get the block's current rotation; without it the method
        // returns without writing.
        BlockSection section = chunkStore.getStore().getComponent(sectionRef, BlockSection.getComponentType());
        if (section == null) {
            return;
        }

        // Block update flags passed to setBlock.
        int settings = 198;
        // Passing the existing rotation index keeps the block's orientation when it is swapped for
        // the variant, whose numeric index comes from its id.
        BlockOperations.setBlock(chunkStore, sectionRef, blockX, blockY, blockZ,
                BlockType.getAssetMap().getIndex(variant.getId()), variant,
                section.getRotationIndex(blockX, blockY, blockZ), 0, settings);
    }

    public static boolean removeBlock(World world, int blockX, int blockY, int blockZ) {
        ChunkStore chunkStore = world.getChunkStore();
        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(blockX, blockY, blockZ);
        // Writes id 0 as BlockType.EMPTY with zero rotation and settings; false means the section
        // was missing or invalid, or setBlock itself returned false.
        return sectionRef != null && sectionRef.isValid()
                && BlockOperations.setBlock(chunkStore, sectionRef, blockX, blockY, blockZ, 0, BlockType.EMPTY, 0, 0, 0);
    }

    public static Ref<ChunkStore> getBlockEntity(World world, int blockX, int blockY, int blockZ) {
        return BlockModule.getBlockEntity(world, blockX, blockY, blockZ);
    }
}
