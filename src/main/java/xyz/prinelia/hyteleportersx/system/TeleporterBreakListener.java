/*
 * Guards the breaking of any block whose type id contains "teleporter" in any letter case. It
 * looks up the teleporter record at the broken position in the player's world. If the player may
 * not break it and is not in bypass mode, the break is cancelled. Otherwise TeleporterService is
 * told the teleporter is gone.
 */
package xyz.prinelia.hyteleportersx.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

import xyz.prinelia.hyteleportersx.TeleporterService;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;

public final class TeleporterBreakListener extends EntityEventSystem<EntityStore, BreakBlockEvent> {
    public TeleporterBreakListener() {
        super(BreakBlockEvent.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull BreakBlockEvent event) {
        String blockId = event.getBlockType().getId();
        // The case-insensitive substring test uses Locale.ROOT, so it does not change with the
        // server's default locale.
        if (blockId != null && blockId.toLowerCase(Locale.ROOT).contains("teleporter")) {
            Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player != null && player.getWorld() != null) {
                int blockX = event.getTargetBlock().x();
                int blockY = event.getTargetBlock().y();
                int blockZ = event.getTargetBlock().z();
                String worldName = player.getWorld().getName();
                TeleporterService service = TeleporterService.getInstance();
                TeleporterRecord record = service.getTeleporter(worldName, blockX, blockY, blockZ);
                // With no record at that position, or no PlayerRef, no permission check runs and
                // the code still falls through to confirm removal.
                if (record != null) {
                    PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
                    if (playerRef != null) {
                        UUID uuid = playerRef.getUuid();
                        boolean canBreak = record.canPlayerBreak(uuid);
                        boolean bypass = service.isInBypassMode(uuid);
                        if (!canBreak && !bypass) {
                            // Returning here skips confirmTeleporterRemoved, so the record stays
                            // along with the block.
                            event.setCancelled(true);
                            return;
                        }
                    }
                }

                // Reached when no record exists, when PlayerRef is absent, or when the owner rules
                // or bypass mode allow the break.
                service.confirmTeleporterRemoved(player.getWorld(), blockX, blockY, blockZ);
            }
        }
    }

    /**
     * Only entities with a PlayerRef reach handle, although the Player component is still checked
     * there.
     */
    public Query<EntityStore> getQuery() {
        return PlayerRef.getComponentType();
    }

    @NonNullDecl
    public Set<Dependency<EntityStore>> getDependencies() {
        return Set.of(RootDependency.first());
    }
}
