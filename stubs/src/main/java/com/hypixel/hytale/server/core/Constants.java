// Stand-in of the Hytale server: server-wide paths.
package com.hypixel.hytale.server.core;

import java.nio.file.*;

public final class Constants {
    public static final Path UNIVERSE_PATH = Path.of("universe");
}
