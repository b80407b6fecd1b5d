// Stand-in of the Hytale server: interaction opening the page its "Page" supplier makes.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.server;

import com.hypixel.hytale.codec.*;
import com.hypixel.hytale.codec.builder.*;
import com.hypixel.hytale.codec.lookup.*;
import com.hypixel.hytale.component.*;
import com.hypixel.hytale.protocol.*;
import com.hypixel.hytale.server.core.entity.*;
import com.hypixel.hytale.server.core.entity.entities.*;
import com.hypixel.hytale.server.core.entity.entities.player.pages.*;
import com.hypixel.hytale.server.core.modules.interaction.interaction.*;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

public class OpenCustomUIInteraction extends Interaction {
    public static final CodecMapCodec<CustomPageSupplier> PAGE_CODEC = new CodecMapCodec<>("Type");
    public static final BuilderCodec<OpenCustomUIInteraction> CODEC = BuilderCodec
            .builder(OpenCustomUIInteraction.class, OpenCustomUIInteraction::new)
            .append(new KeyedCodec<>("Page", PAGE_CODEC), (i, p) -> i.page = p, i -> i.page).add()
            .build();
    private CustomPageSupplier page;

    public void run(InteractionType type, InteractionContext context, CooldownHandler cooldownHandler) {
        Ref<EntityStore> ref = context.getEntity();
        Store<EntityStore> store = ref.getStore();
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        Player player = store.getComponent(ref, Player.getComponentType());
        if (page == null || playerRef == null || player == null) {
            return;
        }
        CustomUIPage created = page.tryCreate(ref, context.getCommandBuffer(), playerRef, context);
        if (created != null) {
            player.getPageManager().openCustomPage(ref, store, created);
        }
    }

    public interface CustomPageSupplier {
        CustomUIPage tryCreate(Ref<EntityStore> ref, ComponentAccessor<EntityStore> accessor, PlayerRef playerRef,
                InteractionContext context);
    }
}
