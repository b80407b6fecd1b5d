// Stand-in of the Hytale server: position plus rotation.
package com.hypixel.hytale.math.vector;

import org.joml.Vector3d;

public final class Transform {
    private final Vector3d position;
    private final Rotation3f rotation;

    public Transform(double x, double y, double z) { this(new Vector3d(x, y, z), new Rotation3f(0, 0, 0)); }

    public Transform(Vector3d position, Rotation3f rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    public Vector3d getPosition() { return position; }
    public Rotation3f getRotation() { return rotation; }
}
