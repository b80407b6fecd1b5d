// Stand-in of the Hytale server: whoever runs a command.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

import java.util.UUID;

public interface CommandSender {
    String getDisplayName();
    UUID getUuid();
    void sendMessage(Message message);
    boolean hasPermission(String node);
}
