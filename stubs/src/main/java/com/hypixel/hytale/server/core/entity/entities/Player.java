// Stand-in of the Hytale server: the player entity component; its world is where its entity is.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.command.system.*;
import com.hypixel.hytale.server.core.entity.entities.player.pages.*;
import com.hypixel.hytale.server.core.permissions.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import java.util.*;

public class Player implements CommandSender {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>(Player.class);
    private final PlayerRef playerRef;
    private final PageManager pageManager;

    public Player(PlayerRef playerRef) {
        this.playerRef = playerRef;
        this.pageManager = new PageManager(playerRef);
    }

    public static ComponentType<EntityStore, Player> getComponentType() { return TYPE; }

    public PlayerRef getPlayerRef() { return playerRef; }

    public World getWorld() {
        Ref<EntityStore> ref = playerRef.getReference();
        return ref == null || !ref.isValid() ? null : ref.getStore().getExternalData().getWorld();
    }

    public PageManager getPageManager() { return pageManager; }
    public boolean isWaitingForClientReady() { return false; }
    public UUID getUuid() { return playerRef.getUuid(); }
    public void sendMessage(Message message) { playerRef.sendMessage(message); }
    public boolean hasPermission(String node) { return PermissionsModule.get().hasPermission(getUuid(), node); }
}
