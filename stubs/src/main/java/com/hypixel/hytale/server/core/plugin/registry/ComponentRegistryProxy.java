// Stand-in of the Hytale server: a plugin's registry of store systems.
package com.hypixel.hytale.server.core.plugin.registry;

import com.hypixel.hytale.component.system.*;

import java.util.*;

public class ComponentRegistryProxy<ECS> {
    private final List<ISystem<ECS>> systems = new ArrayList<>();
    public void registerSystem(ISystem<ECS> system) { systems.add(system); }

    public List<ISystem<ECS>> getSystems() { return List.copyOf(systems); }
}
