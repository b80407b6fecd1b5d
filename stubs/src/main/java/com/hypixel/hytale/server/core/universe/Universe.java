// Stand-in of the Hytale server: the worlds and the online players.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.universe.world.*;

import java.util.*;
import java.util.concurrent.*;

public final class Universe {
    private static final Universe INSTANCE = new Universe();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<PlayerRef> players = new CopyOnWriteArrayList<>();
    public static Universe get() { return INSTANCE; }
    public World getWorld(String name) { return name == null ? null : worlds.get(name); }
    public Collection<World> getWorlds() { return List.copyOf(worlds.values()); }

    public PlayerRef getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUuid().equals(uuid)).findFirst().orElse(null);
    }

    public PlayerRef getPlayerByUsername(String name, NameMatching matching) {
        return players.stream().filter(p -> {
            String n = p.getUsername();
            return switch (matching) {
                case EXACT -> n.equals(name);
                case EXACT_IGNORE_CASE -> n.equalsIgnoreCase(name);
                case STARTS_WITH -> n.startsWith(name);
                case STARTS_WITH_IGNORE_CASE -> n.toLowerCase().startsWith(name.toLowerCase());
            };
        }).findFirst().orElse(null);
    }

    /** Host-side: the world of that name, made when absent. */
    public World addWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    /** Host-side: a player with the same UUID is replaced. */
    public void addPlayer(PlayerRef player) {
        players.removeIf(p -> p.getUuid().equals(player.getUuid()));
        players.add(player);
    }
}
