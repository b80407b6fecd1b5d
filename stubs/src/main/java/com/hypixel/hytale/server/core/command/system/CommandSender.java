// Stand-in of the Hytale server: whoever runs a command.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.*;

import java.util.*;

public interface CommandSender {
    UUID getUuid();
    void sendMessage(Message message);
    boolean hasPermission(String node);
}
