/*
 * Supplies the custom page for a block interaction, opening the teleporter dashboard only for a
 * targeted block whose block entity carries the built-in Teleporter component. It then looks up
 * the plugin's stored record by world name and coordinates and checks the player's permission
 * against it. Returning null from tryCreate opens no page. activeState comes from the
 * interaction's configuration through CODEC and is passed to the dashboard.
 */
package xyz.prinelia.hyteleportersx.ui;

import com.hypixel.hytale.builtin.adventure.teleporter.component.Teleporter;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.BlockPosition;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.player.pages.CustomUIPage;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.OpenCustomUIInteraction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import xyz.prinelia.hyteleportersx.TeleporterService;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;
import xyz.prinelia.hyteleportersx.util.HytaleBlockAccess;

public final class TeleporterPageSupplier implements OpenCustomUIInteraction.CustomPageSupplier {

    @Nullable
    @Override
    public CustomUIPage tryCreate(@Nonnull Ref<EntityStore> ref,
                                  ComponentAccessor<EntityStore> componentAccessor,
                                  @Nonnull PlayerRef playerRef,
                                  @Nonnull InteractionContext context) {
        BlockPosition targetBlock = context.getTargetBlock();
        // Interactions without a targeted block open nothing.
        if (targetBlock == null) {
            return null;
        }

        EntityStore entityStore = ref.getStore().getExternalData();
        World world = entityStore.getWorld();
        ChunkStore chunkStore = world.getChunkStore();
        Ref<ChunkStore> blockRef = HytaleBlockAccess.getBlockEntity(world, targetBlock.x, targetBlock.y, targetBlock.z);
		// A missing or no longer valid block entity at the target position opens nothing.
		if (blockRef == null || !blockRef.isValid()) {
			return null;
		}

        Teleporter teleporter = chunkStore.getStore().getComponent(blockRef, Teleporter.getComponentType());
		// Blocks that are not teleporters open nothing.
		if (teleporter == null) {
			return null;
		}

        TeleporterService service = TeleporterService.getInstance();
        TeleporterRecord record = service.getTeleporter(world.getName(), targetBlock.x, targetBlock.y, targetBlock.z);
		// A teleporter without a stored record skips the permission check and opens the dashboard
		// with a null record.
		if (record != null) {
			// Players without interact permission are refused unless in bypass mode
			boolean bypass = service.isInBypassMode(playerRef.getUuid());
			if (!record.canPlayerInteract(playerRef.getUuid()) && !bypass) {
				return null;
			}
		}

        // activeState is null unless the configuration sets it.
        return new TeleporterDashboardPage(playerRef, record, this.activeState, true);
    }

    /**
     * ActiveState is read as a string; the fourth lambda copies the parent's value, so a derived
     * configuration inherits it when it does not set its own.
     */
    public static final BuilderCodec<TeleporterPageSupplier> CODEC = BuilderCodec.builder(
            TeleporterPageSupplier.class,
            TeleporterPageSupplier::new
    ).appendInherited(
            new KeyedCodec<>("ActiveState", Codec.STRING),
            (supplier, state) -> supplier.activeState = state,
            supplier -> supplier.activeState,
            (supplier, parent) -> supplier.activeState = parent.activeState
    ).add().build();

    @Nullable
    private String activeState;
}
