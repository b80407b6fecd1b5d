// Stand-in of the Hytale server: teleport request; adding it to an entity moves the entity.
package com.hypixel.hytale.server.core.modules.entity.teleport;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.math.vector.*;
import com.hypixel.hytale.server.core.modules.entity.component.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import java.math.*;

import org.joml.Vector3d;
import org.joml.Vector3f;

public class Teleport {
    private static final ComponentType<EntityStore, Teleport> TYPE = new ComponentType<>(Teleport.class) {
        protected void onAdd(Ref<EntityStore> ref, Teleport teleport) { teleport.apply(ref); }
    };
    private final World world;
    private final Vector3d position;
    private final Vector3f rotation;

    public Teleport(World world, Vector3d position, Vector3f rotation) {
        this.world = world;
        this.position = position;
        this.rotation = rotation;
    }

    public static Teleport createForPlayer(World world, Transform transform) {
        return new Teleport(world, transform.getPosition(), transform.getRotation());
    }

    public static ComponentType<EntityStore, Teleport> getComponentType() { return TYPE; }

    public World getWorld() { return world; }
    public Vector3d getPosition() { return position; }
    public Vector3f getRotation() { return rotation; }

    private void apply(Ref<EntityStore> ref) {
        Store<EntityStore> from = ref.getStore();
        from.removeComponent(ref, TYPE);
        TransformComponent transform = from.getComponent(ref, TransformComponent.getComponentType());
        if (transform == null) {
            return;
        }
        transform.setPosition(new Vector3d(position));
        transform.setRotation(rotation);
        World target = world != null ? world : from.getExternalData().getWorld();
        Store<EntityStore> to = target.getEntityStore().getStore();
        Ref<EntityStore> now = to == from ? ref : from.moveEntity(ref, to);
        PlayerRef player = to.getComponent(now, PlayerRef.getComponentType());
        if (player != null) {
            player.setReference(now);
            player.show("teleported to " + target.getName() + " " + num(position.x) + " " + num(position.y)
                    + " " + num(position.z));
        }
    }

    private static String num(double d) { return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }
}
