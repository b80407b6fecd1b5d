// Stand-in of the Hytale server: "run first" ordering constraint.
package com.hypixel.hytale.component.dependency;

public final class RootDependency<ECS> implements Dependency<ECS> {
    private static final RootDependency<?> FIRST = new RootDependency<>();

    @SuppressWarnings("unchecked")
    public static <ECS> RootDependency<ECS> first() { return (RootDependency<ECS>) FIRST; }
}
