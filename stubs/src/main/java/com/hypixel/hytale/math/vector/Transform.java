// Stand-in of the Hytale server: position plus rotation.
package com.hypixel.hytale.math.vector;

import org.joml.Vector3d;
import org.joml.Vector3f;

public final class Transform {
    private final Vector3d position;
    private final Vector3f rotation;

    public Transform(double x, double y, double z) { this(new Vector3d(x, y, z), new Vector3f()); }

    public Transform(Vector3d position, Vector3f rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    public Vector3d getPosition() { return position; }
    public Vector3f getRotation() { return rotation; }
}
