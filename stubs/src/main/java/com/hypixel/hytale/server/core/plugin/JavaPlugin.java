// Stand-in of the Hytale server: base class of a plugin, with its registries.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.lookup.*;
import com.hypixel.hytale.logger.*;
import com.hypixel.hytale.server.core.command.system.*;
import com.hypixel.hytale.server.core.plugin.registry.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import java.nio.file.*;

import javax.annotation.*;

/** The host calls setup, start and shutdown (protected) by reflection. */
public abstract class JavaPlugin {
    private final Path dataDirectory;
    private final CommandRegistry commands = new CommandRegistry();
    private final ComponentRegistryProxy<EntityStore> entityStoreRegistry = new ComponentRegistryProxy<>();
    public JavaPlugin(@Nonnull JavaPluginInit init) { this.dataDirectory = init.dataDirectory; }
    protected void setup() { }
    protected void start() { }
    protected void shutdown() { }
    public Path getDataDirectory() { return dataDirectory; }
    public HytaleLogger getLogger() { return HytaleLogger.getLogger().getSubLogger(getClass().getSimpleName()); }
    public CommandRegistry getCommandRegistry() { return commands; }
    public ComponentRegistryProxy<EntityStore> getEntityStoreRegistry() { return entityStoreRegistry; }

    public <T> CodecMapRegistry<T> getCodecRegistry(CodecMapCodec<T> mapCodec) {
        return new CodecMapRegistry<>(mapCodec);
    }
}
