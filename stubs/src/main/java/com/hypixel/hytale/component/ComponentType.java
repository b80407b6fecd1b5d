// Stand-in of the Hytale server: key of one component class, also a query for entities having it.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.*;

public class ComponentType<ECS, T> implements Query<ECS> {
    private final Class<T> type;

    public ComponentType(Class<T> type) { this.type = type; }
    public boolean test(Archetype<ECS> archetype) { return archetype.contains(this); }

    /** Runs after Store.addComponent put the component; none by default. */
    protected void onAdd(Ref<ECS> ref, T component) { }
    public String toString() { return type.getSimpleName(); }
}
