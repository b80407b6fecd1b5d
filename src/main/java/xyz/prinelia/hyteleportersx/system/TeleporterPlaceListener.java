/*
 * Handles a player placing a block from an item whose id ends in "teleporter", in any letter case.
 * Each default flag for the new teleporter is on only when the config enables it and the player
 * holds the matching feature permission. The exception is the public destination-change flag,
 * which needs two config switches and no permission. Placement limits are checked with the three
 * access flags. A refusal cancels the placement and sends the reason in red, while an allowed
 * placement registers the teleporter through TeleporterService with all nine flags.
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
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.awt.Color;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.TeleporterService;
import xyz.prinelia.hyteleportersx.config.HyTeleporterConfig;

public final class TeleporterPlaceListener extends EntityEventSystem<EntityStore, PlaceBlockEvent> {
    public TeleporterPlaceListener() {
        super(PlaceBlockEvent.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull PlaceBlockEvent event) {
        ItemStack itemInHand = event.getItemInHand();
        if (itemInHand != null && !itemInHand.isEmpty()) {
            String itemId = itemInHand.getItem().getId();
            // The break listener uses a substring test, but here the id has to end with the word.
            if (itemId != null && itemId.toLowerCase(Locale.ROOT).endsWith("teleporter")) {
                Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
                PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
                Player player = store.getComponent(ref, Player.getComponentType());
                if (playerRef != null && player != null) {
                    TeleporterService service = TeleporterService.getInstance();
                    HyTeleporterConfig config = HyTeleportersXPlugin.getConfigOrDefault();
                    // Because of short-circuit evaluation, the permission is only queried when the
                    // config turns the default on. Example: defaultPrivate is true in the config,
                    // but the player lacks "hyteleportersx.feature.private", so the flag is false.
                    boolean defaultPrivate = config.defaultPrivate()
                            && service.permissionBridge().hasPermission(playerRef.getUuid(), "hyteleportersx.feature.private");
                    // The party-only default is tied to the "restricted" permission.
                    boolean defaultPartyOnly = config.defaultPartyOnly()
                            && service.permissionBridge().hasPermission(playerRef.getUuid(), "hyteleportersx.feature.restricted");
                    // The config's owner-only default becomes defaultRestricted and is tied to the
                    // "truerestricted" permission, not the "restricted" one used above.
                    boolean defaultRestricted = config.defaultOwnerOnly()
                            && service.permissionBridge().hasPermission(playerRef.getUuid(), "hyteleportersx.feature.truerestricted");
                    boolean defaultInteractionLocked = config.defaultInteractionLocked()
                            && service.permissionBridge().hasPermission(playerRef.getUuid(), "hyteleportersx.feature.lock_interaction");
                    boolean defaultBreakLocked = config.defaultBreakLocked()
                            && service.permissionBridge().hasPermission(playerRef.getUuid(), "hyteleportersx.feature.lock_break");
                    boolean defaultSelfDestruct = config.defaultSelfDestruct()
                            && service.permissionBridge().hasPermission(playerRef.getUuid(), "hyteleportersx.feature.self_destruct");
                    boolean defaultSingleUse = config.defaultSingleUse()
                            && service.permissionBridge().hasPermission(playerRef.getUuid(), "hyteleportersx.feature.single_use");
                    boolean defaultHideMapWaypoint = config.defaultHideMapWaypoint()
                            && service.permissionBridge().hasPermission(playerRef.getUuid(), "hyteleportersx.feature.hide_map_waypoint");
                    // No permission applies here; both the default and the server-wide
                    // allowPublicDestinationChange switch must be true.
                    boolean defaultAllowAnyoneChangeDestination = config.defaultAllowAnyoneChangeDestination()
                            && config.allowPublicDestinationChange();
                    // Only the private, party-only and owner-only flags take part in the limit
                    // check, so the lock, self-destruct, single-use, waypoint and destination
                    // flags never cause a refusal.
                    TeleporterService.PlacementResult result = service.checkPlacementLimits(
                            playerRef.getUuid(),
                            defaultPrivate,
                            defaultPartyOnly,
                            defaultRestricted
                    );
                    if (!result.allowed()) {
                        // Cancelling stops the block from being placed, and
                        // confirmTeleporterPlaced is skipped, so no record is created.
                        event.setCancelled(true);
                        playerRef.sendMessage(Message.raw(result.message()).color(Color.RED));
                    } else {
                        // The record is keyed by the target block's coordinates in the player's
                        // world, the same position the break listener looks up.
                        int blockX = event.getTargetBlock().x();
                        int blockY = event.getTargetBlock().y();
                        int blockZ = event.getTargetBlock().z();
                        // The arguments pass positionally in the order private, party-only,
                        // owner-only, interaction lock, break lock, self-destruct, single-use,
                        // hidden waypoint, destination change, and this must match the parameter
                        // order of confirmTeleporterPlaced.
                        service.confirmTeleporterPlaced(
                                playerRef.getUuid(),
                                player.getWorld(),
                                blockX,
                                blockY,
                                blockZ,
                                defaultPrivate,
                                defaultPartyOnly,
                                defaultRestricted,
                                defaultInteractionLocked,
                                defaultBreakLocked,
                                defaultSelfDestruct,
                                defaultSingleUse,
                                defaultHideMapWaypoint,
                                defaultAllowAnyoneChangeDestination
                        );
                    }
                }
            }
        }
    }

    /**
     * Only entities with a PlayerRef reach handle, just as in the break listener.
     */
    public Query<EntityStore> getQuery() {
        return PlayerRef.getComponentType();
    }

    @NonNullDecl
    public Set<Dependency<EntityStore>> getDependencies() {
        return Set.of(RootDependency.first());
    }
}
