// Stand-in of the Hytale server: marker of a system registered on a store registry.
package com.hypixel.hytale.component.system;

public interface ISystem<ECS> {
}
