// Stand-in of the Hytale server: the built-in plugin holding the public warps.
package com.hypixel.hytale.builtin.teleport;

import java.util.*;
import java.util.concurrent.*;

public final class TeleportPlugin {
    private static final TeleportPlugin INSTANCE = new TeleportPlugin();
    private final Map<String, Warp> warps = new ConcurrentHashMap<>();
    public static TeleportPlugin get() { return INSTANCE; }

    /** Live map keyed by lower-case warp id. */
    public Map<String, Warp> getWarps() { return warps; }
}
