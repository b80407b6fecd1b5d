// Stand-in of the Hytale server: an entity's position and rotation.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.math.vector.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import org.joml.Vector3d;
import org.joml.Vector3f;

public class TransformComponent {
    private static final ComponentType<EntityStore, TransformComponent> TYPE =
            new ComponentType<>(TransformComponent.class);
    private Vector3d position;
    private Vector3f rotation;

    public TransformComponent(Vector3d position, Vector3f rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    public static ComponentType<EntityStore, TransformComponent> getComponentType() { return TYPE; }
    public Vector3d getPosition() { return position; }
    public Vector3f getRotation() { return rotation; }
    public void setPosition(Vector3d position) { this.position = position; }
    public void setRotation(Vector3f rotation) { this.rotation = rotation; }
}
