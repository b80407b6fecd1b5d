/*
 * Every test sends a subcommand as alice or bob through the host and checks the chat text it
 * returns. The language tests compare English and German output, either by giving one player a
 * stored language or by changing the default language in the config.
 */
package xyz.prinelia.hyteleportersx.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import xyz.prinelia.hyteleportersx.HostTest;
import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;

/**
 * The /hyteleportersx subcommands as a player sends them, in the sender's language.
 */
class CommandsTest extends HostTest {

    @Test
    void helpListsTheSubcommands() {
        // The help text is one header line followed by five lines, six lines in total. Index 4 is
        // the line for the ui subcommand.
        List<String> lines = run("alice /hyteleportersx help").lines().toList();
        assertEquals(6, lines.size(), lines.toString());
        // Each chat line starts with "[name] chat: ", followed by the text.
        assertEquals("[alice] chat: === HyTeleportersX commands ===", lines.get(0));
        assertTrue(lines.get(4).contains("/hyteleportersx ui"), lines.get(4));
    }

    @Test
    void infoShowsVersionAndStatus() {
        String out = run("alice /hyteleportersx info");
        assertTrue(out.contains("Version: 1.0.0") && out.contains("Status: running"), out);
    }

    @Test
    void reloadAppliesAnEditedConfig() throws Exception {
        // config.json is written without a reboot, so only the reload command applies it. The
        // message that reload has finished already comes out in German, and bob, who has no
        // language of his own, reads the new default.
        java.nio.file.Files.writeString(dir.resolve("config.json"), "{\"DefaultLanguage\": \"de-de\"}");
        String out = run("alice /hyteleportersx reload");
        assertTrue(out.contains("Reloading") && out.contains("Neu laden abgeschlossen."), out);
        assertTrue(run("bob /hyteleportersx help").contains("HyTeleportersX-Befehle"));
    }

    @Test
    void uiOpensTheDashboardUnderItsAliases() {
        // Each alias is checked a different way: gui by the host's page-open record, dashboard by
        // the confirmation message.
        assertTrue(run("alice /hyteleportersx gui").contains("page open: TeleporterDashboardPage"));
        assertTrue(run("alice /hyteleportersx dashboard").contains("Dashboard opened."));
    }

    @Test
    void playerReadsTheirOwnLanguage() {
        // Only alice's language is set, so bob still reads the English default.
        HyTeleportersXPlugin.getInstance().getLanguageManager().setPlayerLanguage(uuid("alice"), "de-de");
        assertTrue(run("alice /hyteleportersx help").contains("HyTeleportersX-Befehle"));
        assertTrue(run("bob /hyteleportersx help").contains("HyTeleportersX commands"));
    }
}
