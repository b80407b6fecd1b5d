// Stand-in of the Hytale server: entity module owning the player spatial resource type.
package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.component.spatial.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

public final class EntityModule {
    private static final EntityModule INSTANCE = new EntityModule();
    private final ResourceType<EntityStore, SpatialResource<Ref<EntityStore>, EntityStore>> players =
            new ResourceType<>();

    public static EntityModule get() { return INSTANCE; }

    public ResourceType<EntityStore, SpatialResource<Ref<EntityStore>, EntityStore>> getPlayerSpatialResourceType() {
        return players;
    }
}
