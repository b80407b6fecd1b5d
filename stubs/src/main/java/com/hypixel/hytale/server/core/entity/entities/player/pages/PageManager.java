// Stand-in of the Hytale server: the custom page a player has open.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.ui.builder.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

public class PageManager {
    private final PlayerRef playerRef;
    CustomUIPage page;

    public PageManager(PlayerRef playerRef) { this.playerRef = playerRef; }

    /** Builds the page and prints "[name] page open: Class" and its commands, one per line. */
    public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, CustomUIPage page) {
        this.page = page;
        UICommandBuilder commands = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        page.build(ref, commands, events, store);
        CustomUIPage.print(playerRef, "page open: " + page.getClass().getSimpleName(), commands, events);
    }

    public CustomUIPage getCustomPage() { return page; }
}
