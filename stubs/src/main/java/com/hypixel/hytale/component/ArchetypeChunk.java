// Stand-in of the Hytale server: the entities a system handles in one pass.
package com.hypixel.hytale.component;

import java.util.*;

public class ArchetypeChunk<ECS> {
    private final List<Ref<ECS>> refs;

    public ArchetypeChunk(List<Ref<ECS>> refs) { this.refs = List.copyOf(refs); }
    public Ref<ECS> getReferenceTo(int index) { return refs.get(index); }
}
