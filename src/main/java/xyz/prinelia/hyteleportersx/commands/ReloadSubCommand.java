/*
 * Triggers a reload of the running plugin and brackets it with start and done messages.
 */
package xyz.prinelia.hyteleportersx.commands;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;

import java.util.Map;

import javax.annotation.Nonnull;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.util.Messages;

/**
 * Checks that a plugin instance exists, then re-reads config.json and the language files between
 * the start and the completion messages.
 */
public class ReloadSubCommand extends CommandBase {

    public ReloadSubCommand() {
        super("reload", "Reload plugin configuration");
        setPermissionGroups((String) null);
    }

    @Override
    protected void executeSync(@Nonnull CommandContext context) {
        HyTeleportersXPlugin plugin = HyTeleportersXPlugin.getInstance();
        // Without a plugin instance nothing can be reloaded, so the command reports the error and
        // returns before any start message is sent.
        if (plugin == null) {
            Messages.errKey(context, "reload.not_loaded", Map.of());
            return;
        }
        Messages.sendKey(context, "reload.start", Map.of());
        // Runs synchronously between the two messages, so "reload.done" is sent only after
        // reload() returns normally.
        plugin.reload();
        Messages.okKey(context, "reload.done", Map.of());
    }
}
