package xyz.prinelia.hyteleportersx.data;

import javax.annotation.Nonnull;

/**
 * A hidden warp as stored: a named position and rotation in a world. Stores key it by name.
 */
public record DestinationRecord(
    @Nonnull String name,
    @Nonnull String worldName,
    double x,
    double y,
    double z,
    float pitch,
    float yaw,
    float roll
) {
}
