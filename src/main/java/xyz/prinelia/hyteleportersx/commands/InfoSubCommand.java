/*
 * Reports plugin details as keyed messages, filling placeholders with fixed name, version and
 * author strings and a status that depends on whether a plugin instance exists.
 */
package xyz.prinelia.hyteleportersx.commands;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;

import java.util.Map;

import javax.annotation.Nonnull;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.util.Messages;

public class InfoSubCommand extends CommandBase {

    public InfoSubCommand() {
        super("info", "Show plugin information");
        setPermissionGroups((String) null);
    }

    @Override
    protected void executeSync(@Nonnull CommandContext context) {
        // A null instance is reported as a status line rather than stopping the command, so the
        // other lines are still printed.
        HyTeleportersXPlugin plugin = HyTeleportersXPlugin.getInstance();
        Messages.sendKey(context, "info.header", Map.of());
        Messages.sendKey(context, "info.name", Map.of("name", "HyTeleportersX"));
        Messages.sendKey(context, "info.version", Map.of("version", "1.0.0"));
        Messages.sendKey(context, "info.author", Map.of("author", "PluginAuthor"));
        // The status placeholder gets already-translated text from Messages.tr, so its wording
        // follows the active language rather than the key name.
        Messages.sendKey(context, "info.status", Map.of(
            "status",
            plugin != null ? Messages.tr("info.status.running") : Messages.tr("info.status.not_loaded")));
        Messages.sendKey(context, "info.footer", Map.of());
    }
}
