// Stand-in of the Hytale server: command run at once on the caller's thread.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.command.system.*;

import javax.annotation.*;

public abstract class CommandBase extends AbstractCommand {
    public CommandBase(String name, String description) { super(name, description); }
    protected abstract void executeSync(@Nonnull CommandContext context);
    public void run(CommandContext context, String... args) { executeSync(context); }
}
