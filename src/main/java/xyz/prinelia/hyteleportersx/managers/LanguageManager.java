package xyz.prinelia.hyteleportersx.managers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hypixel.hytale.logger.HytaleLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import xyz.prinelia.hyteleportersx.config.HyTeleporterConfig;
import xyz.prinelia.hyteleportersx.io.StoragePaths;
import xyz.prinelia.hyteleportersx.storage.PlayerLanguageStore;
import xyz.prinelia.hyteleportersx.storage.SqlPlayerLanguageStore;

/**
 * Language texts and each player's chosen language. The bundled languages are copied to lang/
 * under the storage root when absent and read from there, so edited texts apply on reload. Player
 * languages are kept in SQL (the SQLite file unless the storage is MariaDB).
 */
public final class LanguageManager {

    private static final List<String> BUNDLED = List.of("en-us", "de-de");
    private static final HytaleLogger logger = HytaleLogger.getLogger().getSubLogger("HyTeleportersX-Lang");

    private final Map<String, Map<String, String>> languages = new TreeMap<>();
    private final String defaultLanguage;
    @Nullable
    private final PlayerLanguageStore store;

    /**
     * A language file that cannot be read is left out; a default language that is not loaded
     * becomes "en-us". Without a reachable database, player choices are not kept.
     */
    public LanguageManager(@Nonnull HyTeleporterConfig config) {
        for (String code : BUNDLED) {
            Path file = StoragePaths.getRoot().resolve("lang").resolve(code + ".json");
            try (InputStream bundled = LanguageManager.class.getResourceAsStream("/lang/" + code + ".json")) {
                StoragePaths.ensureFile(file, new String(bundled.readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> texts = new Gson().fromJson(Files.readString(file),
                        new TypeToken<Map<String, String>>() { }.getType());
                languages.put(code, texts);
            } catch (IOException | RuntimeException ex) {
                logger.at(Level.WARNING).withCause(ex).log("Could not load language " + code);
            }
        }
        String configured = normalize(config.defaultLanguage());
        this.defaultLanguage = hasLanguage(configured) ? configured : "en-us";
        PlayerLanguageStore opened = null;
        try {
            opened = new SqlPlayerLanguageStore(config.sql());
        } catch (Exception ex) {
            logger.at(Level.WARNING).withCause(ex).log("Player languages will not be kept");
        }
        this.store = opened;
    }

    /**
     * The player's stored language, or null when none is stored.
     */
    @Nullable
    public String getPlayerLanguage(@Nonnull UUID playerUuid) {
        return store != null ? store.getLanguage(playerUuid) : null;
    }

    public void setPlayerLanguage(@Nonnull UUID playerUuid, @Nonnull String languageCode) {
        if (store != null) {
            store.setLanguage(playerUuid, normalize(languageCode));
        }
    }

    public boolean hasLanguage(@Nullable String languageCode) {
        return languageCode != null && languages.containsKey(normalize(languageCode));
    }

    @Nonnull
    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    @Nonnull
    public List<String> getAvailableLanguages() {
        return new ArrayList<>(languages.keySet());
    }

    /**
     * The key's text in that language, else in the default language, else the key itself. A null
     * or unknown language reads the default language.
     */
    @Nonnull
    public String translate(@Nullable String languageCode, @Nonnull String key) {
        Map<String, String> texts = languageCode != null ? languages.get(normalize(languageCode)) : null;
        String text = texts != null ? texts.get(key) : null;
        if (text == null) {
            Map<String, String> fallback = languages.get(defaultLanguage);
            text = fallback != null ? fallback.get(key) : null;
        }
        return text != null ? text : key;
    }

    public void close() {
        if (store != null) {
            store.close();
        }
    }

    private static String normalize(String code) {
        return code == null ? "" : code.trim().toLowerCase(Locale.ROOT);
    }
}
