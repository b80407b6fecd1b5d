// Stand-in of the Hytale server: base class of a plugin, with its registries.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.lookup.CodecMapCodec;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.plugin.registry.CodecMapRegistry;
import com.hypixel.hytale.server.core.plugin.registry.ComponentRegistryProxy;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

import javax.annotation.Nonnull;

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
