package xyz.prinelia.hyteleportersx.storage;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Each player's chosen language code, kept across restarts.
 */
public interface PlayerLanguageStore {

    /**
     * Returns null when the player has chosen no language.
     */
    @Nullable String getLanguage(UUID playerUuid);

    /**
     * A blank or null code clears the player's choice.
     */
    void setLanguage(UUID playerUuid, @Nullable String languageCode);

    void close();
}
