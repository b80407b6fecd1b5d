// Stand-in of the Hytale server: permission nodes granted per player.
package com.hypixel.hytale.server.core.permissions;

import java.util.*;
import java.util.concurrent.*;

public final class PermissionsModule {
    private static final PermissionsModule INSTANCE = new PermissionsModule();
    private final Map<UUID, Set<String>> nodes = new ConcurrentHashMap<>();
    public static PermissionsModule get() { return INSTANCE; }

    /** True when the player holds the node itself or "*". */
    public boolean hasPermission(UUID uuid, String node) {
        Set<String> held = nodes.getOrDefault(uuid, Set.of());
        return held.contains(node) || held.contains("*");
    }

    public void addUserPermission(UUID uuid, Set<String> add) {
        nodes.computeIfAbsent(uuid, u -> ConcurrentHashMap.newKeySet()).addAll(add);
    }
}
