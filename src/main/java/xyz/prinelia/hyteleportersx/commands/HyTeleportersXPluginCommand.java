/*
 * Groups the help, info, reload and ui subcommands under the "hyteleportersx" command, so each is
 * invoked as a word after it.
 */
package xyz.prinelia.hyteleportersx.commands;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

public class HyTeleportersXPluginCommand extends AbstractCommandCollection {

    public HyTeleportersXPluginCommand() {
        super("hyteleportersx", "HyTeleportersX plugin commands");
        setPermissionGroups((String) null);
        addSubCommand(new HelpSubCommand());
        addSubCommand(new InfoSubCommand());
        addSubCommand(new ReloadSubCommand());
        addSubCommand(new UISubCommand());
    }
}
