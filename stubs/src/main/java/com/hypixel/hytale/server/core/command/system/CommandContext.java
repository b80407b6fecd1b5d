// Stand-in of the Hytale server: one run of a command by a sender.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.entity.entities.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

public class CommandContext {
    private final CommandSender sender;

    public CommandContext(CommandSender sender) { this.sender = sender; }
    public void sendMessage(Message message) { sender.sendMessage(message); }
    public CommandSender sender() { return sender; }
    public boolean isPlayer() { return sender instanceof Player; }

    public Ref<EntityStore> senderAsPlayerRef() {
        return sender instanceof Player p ? p.getPlayerRef().getReference() : null;
    }
}
