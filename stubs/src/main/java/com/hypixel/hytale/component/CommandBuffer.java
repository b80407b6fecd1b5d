// Stand-in of the Hytale server: queue of store changes, applied by consume().
package com.hypixel.hytale.component;

import java.util.*;

/** Reads go straight to the store; addComponent waits until consume(). */
public class CommandBuffer<ECS> implements ComponentAccessor<ECS> {
    private final Store<ECS> store;
    private final Queue<Runnable> queued = new ArrayDeque<>();
    public CommandBuffer(Store<ECS> store) { this.store = store; }
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) { return store.getComponent(ref, type); }
    public Archetype<ECS> getArchetype(Ref<ECS> ref) { return store.getArchetype(ref); }

    public <T> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        queued.add(() -> {
            if (ref.isValid()) {
                ref.getStore().addComponent(ref, type, component);
            }
        });
    }

    public <R> R getResource(ResourceType<ECS, R> type) { return store.getResource(type); }
    public ECS getExternalData() { return store.getExternalData(); }

    /** Host-side: applies the queued changes in order; a change to an entity removed meanwhile is dropped. */
    public void consume() {
        for (Runnable r; (r = queued.poll()) != null; ) {
            r.run();
        }
    }
}
