// Stand-in of the Hytale server: entity filter on component types.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.*;

public interface Query<ECS> {
    boolean test(Archetype<ECS> archetype);
}
