/*
 * Prints the plugin's help text as six keyed messages in a fixed order: a header, one line each
 * for help, info, reload and ui, then a footer.
 */
package xyz.prinelia.hyteleportersx.commands;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;

import java.util.Map;

import javax.annotation.Nonnull;

import xyz.prinelia.hyteleportersx.util.Messages;

public class HelpSubCommand extends CommandBase {

    public HelpSubCommand() {
        super("help", "Show available commands");
        setPermissionGroups((String) null);
    }

    @Override
    protected void executeSync(@Nonnull CommandContext context) {
        // Each key is sent with an empty map, so these messages take no placeholder values.
        Messages.sendKey(context, "help.header", Map.of());
        Messages.sendKey(context, "help.line.help", Map.of());
        Messages.sendKey(context, "help.line.info", Map.of());
        Messages.sendKey(context, "help.line.reload", Map.of());
        Messages.sendKey(context, "help.line.ui", Map.of());
        Messages.sendKey(context, "help.footer", Map.of());
    }
}
