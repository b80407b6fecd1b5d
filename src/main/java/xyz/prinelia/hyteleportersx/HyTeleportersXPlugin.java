package xyz.prinelia.hyteleportersx;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.OpenCustomUIInteraction;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;

import java.io.IOException;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import xyz.prinelia.hyteleportersx.commands.HyTeleportersXPluginCommand;
import xyz.prinelia.hyteleportersx.config.HyTeleporterConfig;
import xyz.prinelia.hyteleportersx.interaction.HyTeleporterInteraction;
import xyz.prinelia.hyteleportersx.io.StoragePaths;
import xyz.prinelia.hyteleportersx.managers.LanguageManager;
import xyz.prinelia.hyteleportersx.system.TeleporterBreakListener;
import xyz.prinelia.hyteleportersx.system.TeleporterPlaceListener;
import xyz.prinelia.hyteleportersx.ui.TeleporterPageSupplier;

/**
 * Plugin entry named by manifest.json. Setup loads config and languages and registers the command,
 * the two block listeners and the two interaction codecs; start loads the teleporters; shutdown
 * saves and closes them.
 */
public class HyTeleportersXPlugin extends JavaPlugin {

    /** Type id of the teleporter block's Use interaction in the item asset. */
    public static final String INTERACTION_TYPE_ID = "HyTeleportersX_Teleport";
    /** Type id of the page supplier in the item asset's OpenCustomUI interaction. */
    public static final String PAGE_SUPPLIER_TYPE_ID = "HyTeleportersX_Page";

    private static final HytaleLogger logger = HytaleLogger.getLogger().getSubLogger("HyTeleportersX");
    @Nullable
    private static volatile HyTeleportersXPlugin instance;

    private volatile HyTeleporterConfig config = new HyTeleporterConfig();
    private volatile LanguageManager languageManager;

    public HyTeleportersXPlugin(@Nonnull JavaPluginInit init) {
        super(init);
    }

    /**
     * Null until setup runs.
     */
    @Nullable
    public static HyTeleportersXPlugin getInstance() {
        return instance;
    }

    /**
     * The loaded config, or the defaults when no plugin is loaded.
     */
    @Nonnull
    public static HyTeleporterConfig getConfigOrDefault() {
        HyTeleportersXPlugin plugin = instance;
        return plugin != null ? plugin.config : new HyTeleporterConfig();
    }

    @Nonnull
    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    @Override
    protected void setup() {
        instance = this;
        StoragePaths.ensureRoot();
        loadConfigAndLanguages();
        getCommandRegistry().registerCommand(new HyTeleportersXPluginCommand());
        getEntityStoreRegistry().registerSystem(new TeleporterPlaceListener());
        getEntityStoreRegistry().registerSystem(new TeleporterBreakListener());
        getCodecRegistry(Interaction.CODEC)
                .register(INTERACTION_TYPE_ID, HyTeleporterInteraction.class, HyTeleporterInteraction.CODEC);
        getCodecRegistry(OpenCustomUIInteraction.PAGE_CODEC)
                .register(PAGE_SUPPLIER_TYPE_ID, TeleporterPageSupplier.class, TeleporterPageSupplier.CODEC);
    }

    @Override
    protected void start() {
        TeleporterService.getInstance().start(config);
    }

    @Override
    protected void shutdown() {
        TeleporterService.getInstance().shutdown();
        languageManager.close();
    }

    /**
     * Re-reads config.json and the language files, and chooses the permission source again, so a
     * changed setting or a permission plugin started since takes effect without a restart.
     */
    public void reload() {
        LanguageManager previous = languageManager;
        loadConfigAndLanguages();
        previous.close();
        TeleporterService.getInstance().choosePermissionBridge();
    }

    /**
     * An unreadable config.json is logged and leaves the current settings in place.
     */
    private void loadConfigAndLanguages() {
        try {
            config = HyTeleporterConfig.load();
        } catch (IOException | RuntimeException ex) {
            logger.at(Level.SEVERE).withCause(ex).log("Could not read config.json, keeping the current settings");
        }
        languageManager = new LanguageManager(config);
    }
}
