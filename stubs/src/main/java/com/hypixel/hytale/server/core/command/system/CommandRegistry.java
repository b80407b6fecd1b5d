// Stand-in of the Hytale server: a plugin's registered root commands.
package com.hypixel.hytale.server.core.command.system;

import java.util.*;

public class CommandRegistry {
    private final List<AbstractCommand> commands = new ArrayList<>();
    public void registerCommand(AbstractCommand command) { commands.add(command); }

    public List<AbstractCommand> getCommands() { return List.copyOf(commands); }
}
