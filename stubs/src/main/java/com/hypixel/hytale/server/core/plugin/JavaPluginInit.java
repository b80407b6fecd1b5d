// Stand-in of the Hytale server: what the host hands a plugin's constructor.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.*;

public class JavaPluginInit {
    final Path dataDirectory;

    public JavaPluginInit(Path dataDirectory) { this.dataDirectory = dataDirectory; }
}
