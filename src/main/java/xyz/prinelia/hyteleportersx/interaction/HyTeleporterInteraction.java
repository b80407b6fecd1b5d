/*
 * Handles a player's use of a teleporter block. It checks the block entity and its Teleporter
 * component, skips players who are not ready, already teleporting or refused by the stored record,
 * and takes the warp name from the block or, failing that, from the service record. A destination
 * that does not resolve resets the block to its default state variant and stops; a valid one
 * becomes a Teleport component added through the command buffer, with an optional particle effect.
 * Self-destruct or single-use records are then updated, while block-side writes are queued on the
 * world thread with world.execute.
 */
package xyz.prinelia.hyteleportersx.interaction;

import com.hypixel.hytale.builtin.adventure.teleporter.component.Teleporter;
import com.hypixel.hytale.builtin.teleport.TeleportPlugin;
import com.hypixel.hytale.builtin.teleport.Warp;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.WaitForDataFrom;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.teleport.PendingTeleport;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.SimpleBlockInteraction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3i;

import xyz.prinelia.hyteleportersx.TeleporterService;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;
import xyz.prinelia.hyteleportersx.util.HytaleBlockAccess;

public final class HyTeleporterInteraction extends SimpleBlockInteraction {
    @Nonnull
    @Override
    public WaitForDataFrom getWaitForDataFrom() {
        // The interaction waits on data from the server, and simulateInteractWithBlock below is
        // empty, so the whole outcome is worked out in interactWithBlock.
        return WaitForDataFrom.Server;
    }

    /**
     * Each guard returns early without any effect, so a failed check leaves the player, the block
     * and the service record unchanged.
     */
    @Override
    protected void interactWithBlock(
            @Nonnull World world,
            @Nonnull CommandBuffer<EntityStore> commandBuffer,
            @Nonnull InteractionType type,
            @Nonnull InteractionContext context,
            @Nullable ItemStack itemInHand,
            @Nonnull Vector3i targetBlock,
            @Nonnull CooldownHandler cooldownHandler) {
        ChunkStore chunkStore = world.getChunkStore();
        // Blocks without a block entity give a null or invalid ref and are ignored.
        Ref<ChunkStore> blockRef = HytaleBlockAccess.getBlockEntity(world, targetBlock.x, targetBlock.y, targetBlock.z);
        if (blockRef == null || !blockRef.isValid()) {
            return;
        }

        // The block must carry BlockStateInfo; the same component is later marked for saving
        // whenever the block's warp is changed.
        BlockModule.BlockStateInfo blockStateInfoComponent = blockRef.getStore()
                .getComponent(blockRef, BlockModule.BlockStateInfo.getComponentType());
        if (blockStateInfoComponent == null) {
            return;
        }

        // The Teleporter component is read from the chunk store; blocks lacking it are not
        // teleporters and the interaction ends here.
        Teleporter teleporter = chunkStore.getStore().getComponent(blockRef, Teleporter.getComponentType());
        if (teleporter == null) {
            return;
        }

        Ref<EntityStore> ref = context.getEntity();
        Player playerComponent = commandBuffer.getComponent(ref, Player.getComponentType());
        // A null Player component, as for a non-player entity, passes this check; only players
        // still waiting for client readiness are skipped.
        if (playerComponent != null && playerComponent.isWaitingForClientReady()) {
            return;
        }

        Archetype<EntityStore> archetype = commandBuffer.getArchetype(ref);
        // An entity that already has a Teleport or PendingTeleport is skipped, so repeated use
        // cannot queue a second teleport.
        if (archetype.contains(Teleport.getComponentType())
                || archetype.contains(PendingTeleport.getComponentType())) {
            return;
        }

        TeleporterService service = TeleporterService.getInstance();
        // The record is null for blocks the service does not track; the permission, self-destruct
        // and single-use rules then do not apply.
        TeleporterRecord record = service.getTeleporter(world.getName(), targetBlock.x, targetBlock.y, targetBlock.z);
        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        // Without a PlayerRef the UUID stays null, which skips both the permission check here and
        // the cooldown in toTeleportWithHiddenWarps.
        UUID playerUuid = playerRef != null ? playerRef.getUuid() : null;

        // Check if player can use THIS specific teleporter
        if (record != null && playerUuid != null) {
            // Bypass mode lets a player use a teleporter that the record would otherwise refuse.
            if (!record.canPlayerUse(playerUuid) && !service.isInBypassMode(playerUuid)) {
                return;
            }
        }

        String warpName = teleporter.getWarp();
        // If the block has no warp but the record does, the record's destination is used at once
        // for this interaction and copied onto the component in a queued world task, which also
        // marks the block state for saving so the copy persists.
        if ((warpName == null || warpName.isEmpty()) && record != null) {
            String recordDestination = record.warpDestination();
            if (recordDestination != null && !recordDestination.isEmpty()) {
                warpName = recordDestination;
                world.execute(() -> {
                    teleporter.setWarp(recordDestination);
                    BlockModule.BlockStateInfo blockStateInfo = blockRef.getStore()
                            .getComponent(blockRef, BlockModule.BlockStateInfo.getComponentType());
                    if (blockStateInfo != null) {
                        blockStateInfo.markNeedsSaving();
                    }
                });
            }
        }

        if (warpName != null && !warpName.isEmpty()) {
            // The built-in warp map is keyed by lower-case name; when neither it nor the service
            // knows the name, the service is asked to register it before validation below.
            String key = warpName.toLowerCase();
            if (TeleportPlugin.get().getWarps().get(key) == null && service.getWarp(warpName) == null) {
                service.ensureWarpRegistered(warpName);
            }
        }

        TransformComponent transformComponent = commandBuffer.getComponent(ref, TransformComponent.getComponentType());
        // The player's position and rotation feed the teleporter's own fallback destination, so an
        // entity without a transform cannot be handled.
        if (transformComponent == null) {
            return;
        }

        boolean hasValidDestination = isValidDestination(teleporter, warpName, transformComponent.getPosition(),
                transformComponent.getRotation(), targetBlock);
        // With no usable destination the block is reverted: a null current state, or one that
        // differs from the name resolveDefaultState returns, swaps the block to the variant from
        // resolveDefaultVariant, and no teleport happens.
        if (!hasValidDestination) {
            BlockSection blockSection = HytaleBlockAccess.getBlockSection(world, targetBlock.x, targetBlock.y, targetBlock.z);
            if (blockSection != null) {
                BlockType blockType = HytaleBlockAccess.getBlockType(blockSection, targetBlock.x, targetBlock.y, targetBlock.z);
                if (blockType != null) {
                    String defaultState = resolveDefaultState(blockType);
                    String currentState = blockType.getStateForBlock(blockType);
                    if (currentState == null || !currentState.equals(defaultState)) {
                        BlockType variant = resolveDefaultVariant(blockType);
                        if (variant != null) {
                            HytaleBlockAccess.setBlockVariant(world, targetBlock.x, targetBlock.y, targetBlock.z, variant);
                        }
                    }
                }
            }
            return;
        }

        Teleport teleportComponent = toTeleportWithHiddenWarps(teleporter, warpName, transformComponent.getPosition(),
                transformComponent.getRotation(), targetBlock, world, playerUuid);
        // A null result means no destination could be built or the player is on the cross-world
        // cooldown.
        if (teleportComponent == null) {
            return;
        }

        // The Teleport is added through the command buffer, so the move takes effect when the
        // buffer is applied, not on this line.
        commandBuffer.addComponent(ref, Teleport.getComponentType(), teleportComponent);
        if (particle != null) {
            Vector3d particlePosition = transformComponent.getPosition();
            SpatialResource<Ref<EntityStore>, EntityStore> spatialResource = commandBuffer
                    .getResource(EntityModule.get().getPlayerSpatialResourceType());
            List<Ref<EntityStore>> results = SpatialResource.getThreadLocalReferenceList();
            // Players within 75.0 blocks of the user's pre-teleport position are gathered into a
            // thread-local list and each is sent the particle effect.
            spatialResource.getSpatialStructure().collect(particlePosition, 75.0, results);
            ParticleUtil.spawnParticleEffect(particle, particlePosition, results, commandBuffer);
        }

        // Handle self-destruct / single-use
        if (record != null && record.isSelfDestruct()) {
            // Execute self-destruct
            record.triggerSelfDestructNow();
            service.markDirty();
        } else if (record != null && record.isSingleUse()) {
            handleSingleUseTeleporter(world, record, teleporter, blockRef);
        }
    }

    /**
     * The record loses its destination and is marked dirty right away; the block-side changes
     * (clearing the warp, reverting the variant, saving) are queued on the world thread, using
     * coordinates copied from the record before the lambda.
     */
    private void handleSingleUseTeleporter(@Nonnull World world, @Nonnull TeleporterRecord record,
            @Nonnull Teleporter teleporter, @Nonnull Ref<ChunkStore> blockRef) {
        TeleporterService service = TeleporterService.getInstance();
        record.setWarpDestination(null);
        service.markDirty();

        int blockX = record.blockX();
        int blockY = record.blockY();
        int blockZ = record.blockZ();
        world.execute(() -> {
            teleporter.setWarp(null);
            BlockSection blockSectionComponent = HytaleBlockAccess.getBlockSection(world, blockX, blockY, blockZ);
            if (blockSectionComponent != null) {
                BlockType blockType = HytaleBlockAccess.getBlockType(blockSectionComponent, blockX, blockY, blockZ);
                if (blockType != null) {
                    String defaultState = resolveDefaultState(blockType);
                    // Only the resolved default state is tried, then "default"; when
                    // resolveDefaultState returned an empty string and no "default" variant
                    // exists, the block keeps its variant.
                    BlockType variantBlockType = blockType.getBlockForState(defaultState);
                    if (variantBlockType == null) {
                        variantBlockType = blockType.getBlockForState("default");
                    }
                    if (variantBlockType != null) {
                        HytaleBlockAccess.setBlockVariant(world, blockX, blockY, blockZ, variantBlockType);
                    }
                }
            }

            BlockModule.BlockStateInfo blockStateInfo = blockRef.getStore()
                    .getComponent(blockRef, BlockModule.BlockStateInfo.getComponentType());
            if (blockStateInfo != null) {
                blockStateInfo.markNeedsSaving();
            }
        });
    }

    /**
     * Checks in order: the built-in warp map by lower-case name, then the service's hidden warps,
     * then the teleporter's own destination. A hidden warp that exists but yields no Teleport
     * returns false with no fallback.
     */
    private boolean isValidDestination(@Nonnull Teleporter teleporter, @Nullable String warpName,
            @Nonnull Vector3d currentPosition, @Nonnull Vector3f currentRotation, @Nonnull Vector3i blockPosition) {
        if (warpName != null && !warpName.isEmpty()) {
            if (TeleportPlugin.get().getWarps().get(warpName.toLowerCase()) != null) {
                return true;
            }
            // Also check HyTeleportersX hidden warps
            Warp hiddenWarp = TeleporterService.getInstance().getWarp(warpName);
            if (hiddenWarp != null) {
                return hiddenWarp.toTeleport() != null;
            }
        }
        return teleporter.toTeleport(currentPosition, currentRotation, blockPosition) != null;
    }

    /**
     * Returns whichever of "default" or "Default" has a variant, in that order, or an empty string
     * if neither does; a null block type yields "default".
     */
    private String resolveDefaultState(BlockType blockType) {
        if (blockType == null) {
            return "default";
        }
        if (blockType.getBlockForState("default") != null) {
            return "default";
        }
        if (blockType.getBlockForState("Default") != null) {
            return "Default";
        }
        return "";
    }

    /**
     * Tries the states "default", "Default" and the empty string in order and returns the first
     * variant found, or null if none exists.
     */
    private BlockType resolveDefaultVariant(BlockType blockType) {
        if (blockType == null) {
            return null;
        }
        BlockType variant = blockType.getBlockForState("default");
        if (variant != null) {
            return variant;
        }
        variant = blockType.getBlockForState("Default");
        if (variant != null) {
            return variant;
        }
        variant = blockType.getBlockForState("");
        if (variant != null) {
            return variant;
        }
        return null;
    }

    /**
     * Converts a teleporter's warp destination to a Teleport component,
     * handling both regular TeleportPlugin warps and HyTeleportersX hidden warps.
     * Also enforces cross-world cooldowns if applicable.
     *
     * @param teleporter       The teleporter block component
     * @param warpName         The warp destination name
     * @param currentPosition  The player's current position (for fallback)
     * @param currentRotation  The player's current rotation (for fallback)
     * @param blockPosition    The teleporter block position
     * @param currentWorld     The world the player is currently in
     * @param playerUuid       The player UUID for cooldown checks (nullable)
     * @return Teleport component or null if invalid/on cooldown
     */
    @Nullable
    private Teleport toTeleportWithHiddenWarps(
            Teleporter teleporter,
            @Nullable String warpName,
            @Nonnull Vector3d currentPosition,
            @Nonnull Vector3f currentRotation,
            @Nonnull Vector3i blockPosition,
            @Nonnull World currentWorld,
            @Nullable UUID playerUuid) {
        // If no warp name, fall back to Teleporter's built-in logic
        if (warpName == null || warpName.isEmpty()) {
            return teleporter.toTeleport(currentPosition, currentRotation, blockPosition);
        }

        // Get the target warp
        TeleporterService service = TeleporterService.getInstance();
        // Only the service's lookup is used here, so a name known only to the built-in warp map
        // falls back to the teleporter's own logic.
        Warp targetWarp = service.getWarp(warpName);

        if (targetWarp == null) {
            // Warp not found - fall back to Teleporter's logic
            return teleporter.toTeleport(currentPosition, currentRotation, blockPosition);
        }

        // Build the Teleport from the warp
        Teleport targetTeleport = targetWarp.toTeleport();
        if (targetTeleport == null) {
            return teleporter.toTeleport(currentPosition, currentRotation, blockPosition);
        }

        // Check if this is a cross-world teleport
        String targetWorldName = targetWarp.getWorld();
        String currentWorldName = currentWorld.getName();
        // A null target world counts as same-world; for example, a warp in "nether" used from
        // "overworld" is cross-world.
        boolean crossWorld = targetWorldName != null && !targetWorldName.equals(currentWorldName);

        // Enforce cross-world cooldown for all player transfers (including moderators)
        if (playerUuid != null && service.isOnCrossWorldCooldown(playerUuid)) {
            return null;
        }

        // Only cross-world moves start a new cooldown entry.
        if (crossWorld && playerUuid != null) {
            service.recordCrossWorldTeleport(playerUuid);
        }

        return targetTeleport;
    }

    @Override
    protected void simulateInteractWithBlock(@Nonnull InteractionType interactionType,
            @Nonnull InteractionContext interactionContext, @Nullable ItemStack itemStack, @Nonnull World world,
            @Nonnull Vector3i targetBlock) {
    }

    /**
     * Reads an optional "Particle" string; when the asset inherits from a parent, the parent's
     * particle is copied over.
     */
    @Nonnull
    public static final BuilderCodec<HyTeleporterInteraction> CODEC = BuilderCodec
            .builder(HyTeleporterInteraction.class, HyTeleporterInteraction::new, SimpleBlockInteraction.CODEC)
            .appendInherited(new KeyedCodec<>("Particle", Codec.STRING), (interaction, s) ->
                    interaction.particle = s, interaction -> interaction.particle,
                    (interaction, parent) -> interaction.particle = parent.particle)
            .documentation("Particle effect for teleporter usage.").add().build();
    /**
     * Stays null when "Particle" is not configured, and then no particle effect is spawned.
     */
    @Nullable
    private String particle;
}
