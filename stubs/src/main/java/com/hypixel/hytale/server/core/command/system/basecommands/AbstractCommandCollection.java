// Stand-in of the Hytale server: command dispatching to subcommands by name or alias.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.command.system.*;

import java.util.*;

public abstract class AbstractCommandCollection extends AbstractCommand {
    private final List<AbstractCommand> subCommands = new ArrayList<>();
    public AbstractCommandCollection(String name, String description) { super(name, description); }
    public void addSubCommand(AbstractCommand command) { subCommands.add(command); }

    /** args[0] picks the subcommand (ignoring case); none or unknown: the usage line. */
    public void run(CommandContext context, String... args) {
        for (AbstractCommand sub : subCommands) {
            if (args.length > 0 && (sub.getName().equalsIgnoreCase(args[0])
                    || sub.getAliases().stream().anyMatch(args[0]::equalsIgnoreCase))) {
                sub.run(context, Arrays.copyOfRange(args, 1, args.length));
                return;
            }
        }
        context.sendMessage(Message.raw("Usage: /" + getName() + " <"
                + String.join("|", subCommands.stream().map(AbstractCommand::getName).toList()) + ">"));
    }
}
