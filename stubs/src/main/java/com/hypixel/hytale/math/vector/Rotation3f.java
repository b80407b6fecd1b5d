// Stand-in of the Hytale server: pitch/yaw/roll rotation.
package com.hypixel.hytale.math.vector;

public final class Rotation3f {
    private final float pitch;
    private final float yaw;
    private final float roll;

    public Rotation3f(float pitch, float yaw, float roll) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }

    public float getPitch() { return pitch; }
    public float getYaw() { return yaw; }
    public float getRoll() { return roll; }
}
