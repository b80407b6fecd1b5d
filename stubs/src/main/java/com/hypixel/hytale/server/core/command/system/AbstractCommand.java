// Stand-in of the Hytale server: a named command with aliases.
package com.hypixel.hytale.server.core.command.system;

import java.util.*;

public abstract class AbstractCommand {
    private final String name;
    private final List<String> aliases = new ArrayList<>();

    public AbstractCommand(String name, String description) { this.name = name; }
    public String getName() { return name; }
    public void addAliases(String... names) { aliases.addAll(List.of(names)); }

    /** Not checked: every command of the plugin sets none (no permission needed). */
    public void setPermissionGroups(String... groups) { }

    public List<String> getAliases() { return List.copyOf(aliases); }

    /** Host-side: runs the command; args are the words after its name. */
    public abstract void run(CommandContext context, String... args);
}
