// Stand-in of the Hytale server: lookup of references near a point.
package com.hypixel.hytale.component.spatial;

import java.util.*;

import org.joml.Vector3d;

public interface SpatialStructure<T> {
    void collect(Vector3d center, double radius, List<T> out);
}
