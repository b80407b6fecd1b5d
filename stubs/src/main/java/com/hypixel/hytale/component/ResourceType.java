// Stand-in of the Hytale server: key of one store-wide resource.
package com.hypixel.hytale.component;

public class ResourceType<ECS, R> {
}
