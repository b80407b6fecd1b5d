// Stand-in of the Hytale server: store resource giving a spatial lookup.
package com.hypixel.hytale.component.spatial;

import java.util.*;

public class SpatialResource<T, ECS> {
    private static final ThreadLocal<List<Object>> LIST = ThreadLocal.withInitial(ArrayList::new);
    private final SpatialStructure<T> structure;

    public SpatialResource(SpatialStructure<T> structure) { this.structure = structure; }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getThreadLocalReferenceList() {
        List<Object> list = LIST.get();
        list.clear();
        return (List<T>) list;
    }

    public SpatialStructure<T> getSpatialStructure() { return structure; }
}
