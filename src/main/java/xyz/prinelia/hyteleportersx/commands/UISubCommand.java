/*
 * Opens the teleporter dashboard page for the player who ran the command. It sends an opening
 * notice, looks up that entity's Player component in the entity store, and hands a new
 * TeleporterDashboardPage to that player's page manager. A missing component or any exception is
 * reported back as an error message instead of escaping the command.
 */
package xyz.prinelia.hyteleportersx.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

import xyz.prinelia.hyteleportersx.ui.TeleporterDashboardPage;
import xyz.prinelia.hyteleportersx.util.Messages;

/**
 * Open main dashboard UI.
 */
public class UISubCommand extends AbstractPlayerCommand {

    public UISubCommand() {
        super("ui", "Open the plugin dashboard");
        addAliases("dashboard", "gui");
        setPermissionGroups((String) null);
    }

    @Override
    protected void execute(
        @Nonnull CommandContext ctx,
        @Nonnull Store<EntityStore> store,
        @Nonnull Ref<EntityStore> ref,
        @Nonnull PlayerRef playerRef,
        @Nonnull World world
    ) {
        Messages.sendKey(ctx, "ui.opening", Map.of());
        try {
            // The component can be absent for this ref, in which case no page is built and only
            // the "ui.player_missing" error is sent.
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player == null) {
                Messages.errKey(ctx, "ui.player_missing", Map.of());
                return;
            }
            // The page is created for the command sender's PlayerRef, and the same ref and store
            // are passed when it is opened.
            TeleporterDashboardPage page = new TeleporterDashboardPage(playerRef, null, null);
            player.getPageManager().openCustomPage(ref, store, page);
            Messages.okKey(ctx, "ui.opened", Map.of());
        } catch (Exception ex) {
            // Objects.toString falls back to the exception's simple class name when getMessage()
            // is null, e.g. a bare NullPointerException gives the reason "NullPointerException".
            Messages.errKey(ctx, "ui.failed", Map.of("reason",
                    Objects.toString(ex.getMessage(), ex.getClass().getSimpleName())));
        }
    }
}
