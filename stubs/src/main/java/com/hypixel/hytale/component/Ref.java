// Stand-in of the Hytale server: handle of one entity in a store, holding its components.
package com.hypixel.hytale.component;

import java.util.*;

public final class Ref<ECS> {
    final Map<ComponentType<ECS, ?>, Object> components = new LinkedHashMap<>();
    private final Store<ECS> store;
    private final int index;
    boolean valid = true;

    Ref(Store<ECS> store, int index) {
        this.store = store;
        this.index = index;
    }

    public Store<ECS> getStore() { return store; }
    public boolean isValid() { return valid; }
    public int getIndex() { return index; }
}
