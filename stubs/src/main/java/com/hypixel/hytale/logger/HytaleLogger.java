// Stand-in of the Hytale server: named logger printing "[name] LEVEL msg" to System.err.
package com.hypixel.hytale.logger;

import java.util.logging.*;

public final class HytaleLogger {
    private static final HytaleLogger ROOT = new HytaleLogger("Hytale");
    private final String name;

    private HytaleLogger(String name) { this.name = name; }
    public static HytaleLogger getLogger() { return ROOT; }

    public HytaleLogger getSubLogger(String name) { return new HytaleLogger(name); }
    public Api at(Level level) { return new Api(level); }

    public final class Api {
        private final Level level;
        private Throwable cause;

        private Api(Level level) { this.level = level; }

        public Api withCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public void log(String msg) {
            System.err.println("[" + name + "] " + level + " " + msg + (cause == null ? "" : ": " + cause));
        }

        public void log(String fmt, Object... args) { log(String.format(fmt, args)); }
    }
}
