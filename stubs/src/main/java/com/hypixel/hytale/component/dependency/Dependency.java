// Stand-in of the Hytale server: ordering constraint of a system.
package com.hypixel.hytale.component.dependency;

public interface Dependency<ECS> {
}
