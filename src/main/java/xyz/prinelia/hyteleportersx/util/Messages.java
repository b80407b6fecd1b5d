package xyz.prinelia.hyteleportersx.util;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.awt.Color;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.managers.LanguageManager;

/**
 * Texts by key, in the reader's language. Each {name} in a text is replaced by the value of that
 * name in vars; a key missing from every language shows as the key itself.
 */
public final class Messages {

    private Messages() {
    }

    /**
     * Sends the text in the sender's language when the sender is a player, else in the default
     * language.
     */
    public static void sendKey(@Nonnull CommandContext context, @Nonnull String key, @Nonnull Map<String, ?> vars) {
        context.sendMessage(Message.raw(text(context, key, vars)));
    }

    public static void okKey(@Nonnull CommandContext context, @Nonnull String key, @Nonnull Map<String, ?> vars) {
        context.sendMessage(Message.raw(text(context, key, vars)).color(Color.GREEN));
    }

    public static void errKey(@Nonnull CommandContext context, @Nonnull String key, @Nonnull Map<String, ?> vars) {
        context.sendMessage(Message.raw(text(context, key, vars)).color(Color.RED));
    }

    /**
     * The text in the default language.
     */
    @Nonnull
    public static String tr(@Nonnull String key) {
        return tr((UUID) null, key, Map.of());
    }

    @Nonnull
    public static String tr(@Nonnull PlayerRef playerRef, @Nonnull String key, @Nonnull Map<String, ?> vars) {
        return tr(playerRef.getUuid(), key, vars);
    }

    /**
     * The text in the player's stored language; a null player, or one without a language, reads
     * the default language. With no plugin loaded the key itself is returned.
     */
    @Nonnull
    public static String tr(@Nullable UUID playerUuid, @Nonnull String key, @Nonnull Map<String, ?> vars) {
        HyTeleportersXPlugin plugin = HyTeleportersXPlugin.getInstance();
        String text = key;
        if (plugin != null) {
            LanguageManager languages = plugin.getLanguageManager();
            text = languages.translate(playerUuid != null ? languages.getPlayerLanguage(playerUuid) : null, key);
        }
        for (Map.Entry<String, ?> entry : vars.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return text;
    }

    private static String text(CommandContext context, String key, Map<String, ?> vars) {
        return tr(context.isPlayer() ? context.sender().getUuid() : null, key, vars);
    }
}
