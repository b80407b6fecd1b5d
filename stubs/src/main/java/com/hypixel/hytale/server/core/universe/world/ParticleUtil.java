// Stand-in of the Hytale server: sends a particle effect to players.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import java.util.*;

import org.joml.Vector3d;

public final class ParticleUtil {
    private ParticleUtil() { }

    /** Prints "[name] particle NAME" for each receiver that is a player. */
    public static void spawnParticleEffect(String particle, Vector3d position, List<Ref<EntityStore>> receivers,
            ComponentAccessor<EntityStore> accessor) {
        for (Ref<EntityStore> ref : receivers) {
            PlayerRef player = accessor.getComponent(ref, PlayerRef.getComponentType());
            if (player != null) {
                player.show("particle " + particle);
            }
        }
    }
}
