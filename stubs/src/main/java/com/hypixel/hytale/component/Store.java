// Stand-in of the Hytale server: entity store (entities with components, resources, external data).
package com.hypixel.hytale.component;

import java.util.*;

public class Store<ECS> implements ComponentAccessor<ECS> {
    private final ECS externalData;
    private final List<Ref<ECS>> entities = new ArrayList<>();
    private final Map<ResourceType<ECS, ?>, Object> resources = new HashMap<>();
    private int nextIndex;

    public Store(ECS externalData) { this.externalData = externalData; }

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>(this, nextIndex++);
        entities.add(ref);
        return ref;
    }

    public void removeEntity(Ref<ECS> ref) {
        entities.remove(ref);
        ref.valid = false;
        ref.components.clear();
    }

    public Ref<ECS> moveEntity(Ref<ECS> ref, Store<ECS> target) {
        Ref<ECS> moved = target.addEntity();
        moved.components.putAll(ref.components);
        removeEntity(ref);
        return moved;
    }

    public List<Ref<ECS>> getEntities() { return List.copyOf(entities); }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) { return (T) ref.components.get(type); }
    public <T> T getComponentConcurrent(Ref<ECS> ref, ComponentType<ECS, T> type) { return getComponent(ref, type); }
    public Archetype<ECS> getArchetype(Ref<ECS> ref) { return new Archetype<>(ref.components.keySet()); }

    public <T> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        putComponent(ref, type, component);
        type.onAdd(ref, component);
    }

    public <T> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        if (!ref.valid || ref.getStore() != this) {
            throw new IllegalStateException("Invalid ref " + ref.getIndex());
        }
        ref.components.put(type, component);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeComponent(Ref<ECS> ref, ComponentType<ECS, T> type) { return (T) ref.components.remove(type); }

    @SuppressWarnings("unchecked")
    public <R> R getResource(ResourceType<ECS, R> type) { return (R) resources.get(type); }
    public <R> void putResource(ResourceType<ECS, R> type, R resource) { resources.put(type, resource); }
    public ECS getExternalData() { return externalData; }
}
