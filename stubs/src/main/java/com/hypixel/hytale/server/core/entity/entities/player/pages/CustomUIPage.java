// Stand-in of the Hytale server: a server-built UI page shown to one player.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.protocol.packets.interface_.*;
import com.hypixel.hytale.server.core.entity.entities.*;
import com.hypixel.hytale.server.core.ui.builder.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

/** Updates print "[name] page update" (" (clear)" when clearing) then one line per command. */
public abstract class CustomUIPage {
    protected final PlayerRef playerRef;

    public CustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime) { this.playerRef = playerRef; }

    public abstract void build(Ref<EntityStore> ref, UICommandBuilder commands, UIEventBuilder events,
            Store<EntityStore> store);

    public void close() {
        PageManager manager = pageManager();
        if (manager != null && manager.page == this) {
            manager.page = null;
        }
        playerRef.show("page closed");
    }

    public void rebuild() {
        Ref<EntityStore> ref = playerRef.getReference();
        UICommandBuilder commands = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        build(ref, commands, events, ref.getStore());
        sendUpdate(commands, events, true);
    }

    protected void sendUpdate() { sendUpdate(null, null, false); }
    protected void sendUpdate(UICommandBuilder commands, boolean clear) { sendUpdate(commands, null, clear); }

    protected void sendUpdate(UICommandBuilder commands, UIEventBuilder events, boolean clear) {
        print(playerRef, "page update" + (clear ? " (clear)" : ""), commands, events);
    }

    static void print(PlayerRef player, String header, UICommandBuilder commands, UIEventBuilder events) {
        player.show(header);
        if (commands != null) {
            commands.getCommands().forEach(c -> player.show("  " + c));
        }
        if (events != null) {
            events.getCommands().forEach(c -> player.show("  " + c));
        }
    }

    private PageManager pageManager() {
        Ref<EntityStore> ref = playerRef.getReference();
        Player player = ref == null ? null : ref.getStore().getComponent(ref, Player.getComponentType());
        return player == null ? null : player.getPageManager();
    }
}
