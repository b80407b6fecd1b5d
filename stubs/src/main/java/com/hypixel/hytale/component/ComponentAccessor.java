// Stand-in of the Hytale server: read/write access to entity components and resources.
package com.hypixel.hytale.component;

public interface ComponentAccessor<ECS> {
    <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type);
    Archetype<ECS> getArchetype(Ref<ECS> ref);
    <T> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component);
    <R> R getResource(ResourceType<ECS, R> type);
    ECS getExternalData();
}
