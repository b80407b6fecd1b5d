// Stand-in of the Hytale server: system handling one event type for entities matching its query.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.component.dependency.*;
import com.hypixel.hytale.component.query.*;

import java.util.*;

public abstract class EntityEventSystem<ECS, E> implements ISystem<ECS> {
    private final Class<E> eventType;

    protected EntityEventSystem(Class<E> eventType) { this.eventType = eventType; }
    public Class<E> getEventType() { return eventType; }

    public abstract void handle(int index, ArchetypeChunk<ECS> chunk, Store<ECS> store,
            CommandBuffer<ECS> commandBuffer, E event);

    public abstract Query<ECS> getQuery();
    public Set<Dependency<ECS>> getDependencies() { return Set.of(); }
}
