// Stand-in of the Hytale server: a world's entity store, with the player spatial resource.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.component.spatial.*;
import com.hypixel.hytale.server.core.modules.entity.*;
import com.hypixel.hytale.server.core.modules.entity.component.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.*;

public class EntityStore {
    private final World world;
    private final Store<EntityStore> store = new Store<>(this);

    /** The spatial resource finds entities with PlayerRef and TransformComponent within the radius. */
    public EntityStore(World world) {
        this.world = world;
        store.putResource(EntityModule.get().getPlayerSpatialResourceType(), new SpatialResource<>(
                (center, radius, out) -> {
                    for (Ref<EntityStore> ref : store.getEntities()) {
                        TransformComponent t = store.getComponent(ref, TransformComponent.getComponentType());
                        if (t != null && store.getComponent(ref, PlayerRef.getComponentType()) != null
                                && t.getPosition().distance(center) <= radius) {
                            out.add(ref);
                        }
                    }
                }));
    }

    public World getWorld() { return world; }
    public Store<EntityStore> getStore() { return store; }
}
