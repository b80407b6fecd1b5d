/*
 * Shows a per-player settings screen with a coordinate-privacy toggle and a language dropdown,
 * keeping the player's unsaved choices in two fields until Save is pressed. The constructor fills
 * those fields from stored state through loadState. build lays out translated text from those
 * fields and binds the widget and button events. handleDataEvent folds incoming widget values into
 * the fields, then saves, opens the teleporter dashboard, closes, or rebuilds the page. Saving
 * writes through TeleporterService and LanguageManager and then reloads both fields from them, so
 * the redrawn page shows what was actually stored.
 */
package xyz.prinelia.hyteleportersx.ui;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.TeleporterService;
import xyz.prinelia.hyteleportersx.config.HyTeleporterConfig;
import xyz.prinelia.hyteleportersx.managers.LanguageManager;
import xyz.prinelia.hyteleportersx.util.Messages;

public final class PlayerSettingsPage
        extends InteractiveCustomUIPage<PlayerSettingsPage.SettingsEventData> {

    /**
     * build appends this layout first, and every "#..." selector set afterwards must name an
     * element inside it.
     */
    private static final String LAYOUT = "Pages/HyTeleportersX_PlayerSettings.ui";

    private final UUID playerUuid;
    private final TeleporterService service;
    private final LanguageManager languageManager;

    /**
     * Pending privacy choice; loadState and saveSettings force it to false whenever the config
     * disallows coordinate privacy.
     */
    private boolean privacyHidden;
    /**
     * Normalized language code as currently chosen in the dropdown, which may differ from the
     * stored player language until saveSettings runs.
     */
    private String selectedLanguage;

    public PlayerSettingsPage(@NonNullDecl PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismiss, SettingsEventData.CODEC);
        this.playerUuid = playerRef.getUuid();
        this.service = TeleporterService.getInstance();
        HyTeleportersXPlugin plugin = HyTeleportersXPlugin.getInstance();
        // Stays null when no plugin instance exists; every later use checks for null and falls
        // back to "en-us".
        this.languageManager = plugin != null ? plugin.getLanguageManager() : null;
        // Must run after service and languageManager are assigned, because loadState reads both.
        loadState();
    }

    @Override
    public void handleDataEvent(@NonNullDecl Ref<EntityStore> ref,
                                @NonNullDecl Store<EntityStore> store,
                                @NonNullDecl SettingsEventData data) {
        super.handleDataEvent(ref, store, data);

        boolean changed = false;
        // Widget values arrive on their own ValueChanged events and are also appended to the Save
        // event, so they are applied before the action branches; Save then stores exactly what the
        // widgets show.
        if (data.privacyHiddenSetting != null) {
            privacyHidden = data.privacyHiddenSetting;
            changed = true;
        }

        // A blank selection is ignored and the previous language is kept.
        if (data.languageSelection != null && !data.languageSelection.isBlank()) {
            selectedLanguage = normalizeLanguage(data.languageSelection);
            changed = true;
        }

        // Only one action runs per event, checked in the order save, dashboard, close; the page is
        // rebuilt after saving because saveSettings may reset privacyHidden or selectedLanguage.
        if (data.save != null) {
            saveSettings();
            rebuildUI(ref, store);
            return;
        }

        if (data.openDashboard != null) {
            openTeleporterDashboard(ref, store);
            return;
        }

        if (data.close != null) {
            close();
            return;
        }

        // A bare value change redraws the page so the status texts follow the unsaved choice;
        // ticking the checkbox, for example, switches the badge to the hidden text before anything
        // is saved.
        if (changed) {
            rebuildUI(ref, store);
            return;
        }

        this.sendUpdate();
    }

    @Override
    public void build(@NonNullDecl Ref<EntityStore> ref,
                      @NonNullDecl UICommandBuilder cmd,
                      @NonNullDecl UIEventBuilder evt,
                      @NonNullDecl Store<EntityStore> store) {
        cmd.append(LAYOUT);

        // The config is read again on every build, so a changed privacy setting shows on the next
        // rebuild.
        HyTeleporterConfig config = HyTeleportersXPlugin.getConfigOrDefault();
        boolean privacyAvailable = config.allowPlayerCoordinatePrivacy();
        // The same normalized code feeds both the current-language label and the dropdown value,
        // so it matches one of the entry values produced by buildLanguageEntries.
        String languageCode = resolveSelectedLanguage();

        cmd.set("#HeroTitle.Text", tr("settings.title"));
        cmd.set("#HeroSubtitle.Text", tr("settings.subtitle"));
        cmd.set("#ScopeBadgeText.Text", tr("settings.scope"));
        // The badge has three states: disabled when the config disallows privacy, otherwise hidden
        // or shown from privacyHidden.
        cmd.set("#PrivacyBadgeText.Text",
                privacyAvailable
                        ? tr(privacyHidden ? "settings.privacy.status.hidden" : "settings.privacy.status.shown")
                        : tr("settings.privacy.status.disabled"));

        cmd.set("#PrivacyTitle.Text", tr("settings.privacy.title"));
        cmd.set("#PrivacyDescription.Text", tr("settings.privacy.description"));
        cmd.set("#PrivacyStateLabel.Text", tr("settings.privacy.current"));
        cmd.set("#PrivacyStateValue.Text",
                privacyAvailable
                        ? tr(privacyHidden ? "settings.privacy.state.hidden" : "settings.privacy.state.shown")
                        : tr("settings.privacy.state.disabled"));
        cmd.set("#PrivacyHint.Text",
                privacyAvailable ? tr("settings.privacy.hint") : tr("settings.privacy.disabled"));
        cmd.set("#PrivacyHiddenCheck.Value", privacyHidden);
        // The checkbox is greyed out when privacy is disallowed; saveSettings stores false in that
        // case regardless of its value.
        cmd.set("#PrivacyHiddenCheck.Disabled", !privacyAvailable);
        cmd.set("#PrivacyHiddenLabel.Text", tr("settings.privacy.toggle"));

        cmd.set("#LanguageTitle.Text", tr("settings.language.title"));
        cmd.set("#LanguageDescription.Text", tr("settings.language.description"));
        cmd.set("#LanguageCurrentLabel.Text", tr("settings.language.current"));
        cmd.set("#LanguageCurrentValue.Text", formatLanguageOptionLabel(languageCode));
        cmd.set("#LanguageHint.Text", tr("settings.language.hint"));
        cmd.set("#LanguageDropdown.Entries", buildLanguageEntries());
        cmd.set("#LanguageDropdown.Value", languageCode);

        cmd.set("#FooterNote.Text", tr("settings.footer.note"));
        cmd.set("#OpenDashboardButton.Text", tr("settings.button.dashboard"));
        cmd.set("#SaveButton.Text", tr("settings.button.save"));
        cmd.set("#SettingsCloseButton.Text", tr("settings.button.close"));

        // Keys starting with "@" are paired with a widget value selector and are decoded by
        // SettingsEventData as a Boolean or String; plain keys carry the literal "true".
        evt.addEventBinding(
                CustomUIEventBindingType.ValueChanged,
                "#PrivacyHiddenCheck",
                EventData.of("@PrivacyHiddenSetting", "#PrivacyHiddenCheck.Value"),
                false
        );

        evt.addEventBinding(
                CustomUIEventBindingType.ValueChanged,
                "#LanguageDropdown",
                EventData.of("@LanguageSelection", "#LanguageDropdown.Value"),
                false
        );

        evt.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#OpenDashboardButton",
                EventData.of("OpenDashboard", "true"),
                false
        );

        // Save bundles both current widget values so handleDataEvent applies them before
        // saveSettings reads the fields.
        evt.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#SaveButton",
                EventData.of("Save", "true")
                        .append("@PrivacyHiddenSetting", "#PrivacyHiddenCheck.Value")
                        .append("@LanguageSelection", "#LanguageDropdown.Value"),
                false
        );

        evt.addEventBinding(
                CustomUIEventBindingType.Activating,
                "#SettingsCloseButton",
                EventData.of("Close", "true"),
                false
        );
    }

    /**
     * Builds the whole page again, text and bindings, into fresh builders using the same build
     * method as the first display, and sends it as one update.
     */
    private void rebuildUI(Ref<EntityStore> ref, Store<EntityStore> store) {
        UICommandBuilder cmd = new UICommandBuilder();
        UIEventBuilder evt = new UIEventBuilder();
        build(ref, cmd, evt, store);
        this.sendUpdate(cmd, evt, true);
    }

    /**
     * When the config disallows privacy, the stored flag is written as false and the local field
     * is cleared to match.
     */
    private void saveSettings() {
        HyTeleporterConfig config = HyTeleportersXPlugin.getConfigOrDefault();
        if (config.allowPlayerCoordinatePrivacy()) {
            service.setCoordinatesHiddenForPlayer(playerUuid, privacyHidden);
        } else {
            service.setCoordinatesHiddenForPlayer(playerUuid, false);
            privacyHidden = false;
        }

        if (languageManager != null) {
            String languageCode = resolveSelectedLanguage();
            // For an unknown code the player gets a red error, the state is reloaded from storage
            // so the dropdown returns to the saved language or the default, and the success
            // message is skipped.
            if (!languageManager.hasLanguage(languageCode)) {
                this.playerRef.sendMessage(Message.raw(tr("settings.language.invalid")).color(Color.RED));
                selectedLanguage = languageManager.getDefaultLanguage();
                loadState();
                return;
            }

            languageManager.setPlayerLanguage(playerUuid, languageCode);
        }

        // Re-reads the stored values so the fields hold exactly what the service and language
        // manager now report.
        loadState();
        this.playerRef.sendMessage(Message.raw(tr("settings.saved")).color(Color.GREEN));
    }

    private void openTeleporterDashboard(Ref<EntityStore> ref, Store<EntityStore> store) {
        // Without a Player component on the entity, nothing happens and this page stays as it is.
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player == null) {
            return;
        }

        player.getPageManager().openCustomPage(
                ref,
                store,
                new TeleporterDashboardPage(this.playerRef, null, null)
        );
    }

    private void loadState() {
        HyTeleporterConfig config = HyTeleportersXPlugin.getConfigOrDefault();
        // Shown as hidden only when the config allows privacy and the service reports hidden
        // coordinates for this player.
        privacyHidden = config.allowPlayerCoordinatePrivacy() && service.areCoordinatesHiddenForPlayer(playerUuid);

        if (languageManager == null) {
            selectedLanguage = "en-us";
            return;
        }

        String currentLanguage = languageManager.getPlayerLanguage(playerUuid);
        // A null or blank stored language falls back to the manager's default before normalizing.
        if (currentLanguage == null || currentLanguage.isBlank()) {
            currentLanguage = languageManager.getDefaultLanguage();
        }
        selectedLanguage = normalizeLanguage(currentLanguage);
    }

    /**
     * Takes the codes from the language manager, or the single code "en-us" when there are none,
     * sorted case-insensitively by their displayed label.
     */
    private List<DropdownEntryInfo> buildLanguageEntries() {
        List<String> codes = new ArrayList<>();
        if (languageManager != null) {
            codes.addAll(languageManager.getAvailableLanguages());
        }

        if (codes.isEmpty()) {
            codes.add("en-us");
        }

        // The comparator normalizes through formatLanguageOptionLabel, so "German [de-de]" sorts
        // before "Japanese [ja-jp]" whatever the case of the raw codes.
        codes.sort(Comparator.comparing(this::formatLanguageOptionLabel, String.CASE_INSENSITIVE_ORDER));

        List<DropdownEntryInfo> entries = new ArrayList<>();
        for (String code : codes) {
            String normalized = normalizeLanguage(code);
            // Entry values are normalized codes, the same form resolveSelectedLanguage returns, so
            // the dropdown value can select them.
            entries.add(new DropdownEntryInfo(LocalizableString.fromString(formatLanguageOptionLabel(normalized)), normalized));
        }
        return entries;
    }

    /**
     * Prefers the pending selection, then the manager's default, then "en-us"; the result is
     * always normalized.
     */
    private String resolveSelectedLanguage() {
        if (selectedLanguage != null && !selectedLanguage.isBlank()) {
            return normalizeLanguage(selectedLanguage);
        }
        if (languageManager != null) {
            return normalizeLanguage(languageManager.getDefaultLanguage());
        }
        return "en-us";
    }

    private String formatLanguageOptionLabel(String code) {
        // For example, " PT-BR" becomes "Portuguese (Brazil) [pt-br]".
        return "%s [%s]".formatted(formatLanguageName(code), normalizeLanguage(code));
    }

    private String formatLanguageName(String code) {
        return switch (normalizeLanguage(code)) {
            case "ar" -> "Arabic";
            case "bn" -> "Bengali";
            case "de-de" -> "German";
            case "en-us" -> "English (US)";
            case "es-es" -> "Spanish (Spain)";
            case "hi-in" -> "Hindi";
            case "ja-jp" -> "Japanese";
            case "pa" -> "Punjabi";
            case "pt-br" -> "Portuguese (Brazil)";
            case "ru" -> "Russian";
            case "zh-cn" -> "Chinese (Simplified)";
            // Codes without a listed name show upper-cased, so "fr-fr" is labelled "FR-FR
            // [fr-fr]".
            default -> normalizeLanguage(code).toUpperCase(Locale.ROOT);
        };
    }

    private String tr(String key) {
        // Looks up the key through Messages for this player with no placeholder arguments.
        return Messages.tr(playerRef, key, Map.of());
    }

    /**
     * Trims and lower-cases the code, so " DE-DE" becomes "de-de"; null or blank becomes "en-us".
     */
    private static String normalizeLanguage(String code) {
        if (code == null || code.isBlank()) {
            return "en-us";
        }
        return code.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * One decoded UI event; a field stays null when its key was absent, which is how
     * handleDataEvent tells the events apart. The Save, OpenDashboard and Close strings are only
     * tested for non-null.
     */
    public static final class SettingsEventData {
        public static final BuilderCodec<SettingsEventData> CODEC;

        static {
            BuilderCodec.Builder<SettingsEventData> builder = BuilderCodec.builder(SettingsEventData.class, SettingsEventData::new);
            // These key names must match the EventData keys bound in build, or the values decode
            // as null and are ignored.
            builder.addField(new KeyedCodec<>("@PrivacyHiddenSetting", Codec.BOOLEAN),
                    (d, value) -> d.privacyHiddenSetting = value,
                    d -> d.privacyHiddenSetting);
            builder.addField(new KeyedCodec<>("@LanguageSelection", Codec.STRING),
                    (d, value) -> d.languageSelection = value,
                    d -> d.languageSelection);
            builder.addField(new KeyedCodec<>("Save", Codec.STRING),
                    (d, value) -> d.save = value,
                    d -> d.save);
            builder.addField(new KeyedCodec<>("OpenDashboard", Codec.STRING),
                    (d, value) -> d.openDashboard = value,
                    d -> d.openDashboard);
            builder.addField(new KeyedCodec<>("Close", Codec.STRING),
                    (d, value) -> d.close = value,
                    d -> d.close);
            CODEC = builder.build();
        }

        private Boolean privacyHiddenSetting;
        private String languageSelection;
        private String save;
        private String openDashboard;
        private String close;
    }
}
