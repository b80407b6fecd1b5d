// Stand-in of the Hytale server: pitch/yaw/roll rotation.
package com.hypixel.hytale.math.vector;

public record Rotation3f(float pitch, float yaw, float roll) {
}
