// Stand-in of the Hytale server: the set of component types an entity has.
package com.hypixel.hytale.component;

import java.util.*;

public final class Archetype<ECS> {
    private final Set<ComponentType<ECS, ?>> types;
    Archetype(Collection<ComponentType<ECS, ?>> types) { this.types = Set.copyOf(types); }
    public boolean contains(ComponentType<ECS, ?> type) { return types.contains(type); }
}
