/*
 * UI tests that drive the teleporter dashboard through text commands run by HostTest. Before each
 * test alice places teleporters at x 0 and 4. Each test then opens the dashboard, picks a
 * teleporter with Manage, and sends JSON actions carrying Action, Target and @Value. It checks the
 * text output for UI lines or the red error marker, and it also checks the stored record, the JSON
 * file and the block state. The ui actions apply to the teleporter most recently chosen with
 * Manage, which is why an empty Target is enough.
 */
package xyz.prinelia.hyteleportersx.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xyz.prinelia.hyteleportersx.HostTest;
import xyz.prinelia.hyteleportersx.HyTeleportersXPlugin;
import xyz.prinelia.hyteleportersx.TeleporterService;
import xyz.prinelia.hyteleportersx.data.SubownerRule;
import xyz.prinelia.hyteleportersx.storage.JsonDataStore;

/**
 * Drives the dashboard through host lines: alice owns teleporters at x 0 and 4, bob joins too.
 */
class TeleporterDashboardPageTest extends HostTest {

    @BeforeEach
    void placeTeleporters() {
        run("alice place 0 64 0", "alice place 4 64 0");
    }

    private String manage(String who, int x) {
        // Manage is sent right after the dashboard is opened; its target uses the world:x:y:z
        // form, which is also the location key read back from storage in renameIsSavedAndShown.
        return run(who + " /hyteleportersx ui", who + " ui {\"Action\":\"Manage\",\"Target\":\"" + world + ":" + x + ":64:0\"}");
    }

    private String ui(String who, String action, String target, String value) {
        // value is placed into the JSON as it is, with no escaping, so a value containing a quote
        // has to be written out by hand as in renameWithQuoteIsRefused.
        return run(who + " ui {\"Action\":\"" + action + "\",\"Target\":\"" + target + "\",\"@Value\":\"" + value + "\"}");
    }

    @Test
    void listShowsWhatThePlayerCanSee() {
        run("bob place 8 64 0", "bob place 12 64 0");
        manage("bob", 8);
        ui("bob", "Rename", "", "BobSecret");
        ui("bob", "Flag", "Private", "true");
        manage("bob", 12);
        ui("bob", "Rename", "", "BobOpen");
        String list = run("alice /hyteleportersx ui");
        assertTrue(list.contains("BobOpen"), list);
        assertFalse(list.contains("BobSecret"), list);
        // With BobSecret hidden, alice sees three rows (her two plus BobOpen); only rows 0 and 2
        // are checked for the manage button.
        assertTrue(list.contains("#TeleporterList[0] #RowManage.Visible = true"), list);
        assertTrue(list.contains("#TeleporterList[2] #RowManage.Visible = false"), list);
    }

    @Test
    void renameIsSavedAndShown() throws Exception {
        manage("alice", 0);
        String out = ui("alice", "Rename", "", "Home");
        assertTrue(out.contains("#ManageTitle.Text = \"Home\""), out);
        assertEquals("Home", at(0).warpName());
        // A new JSON store reads from disk, which shows the rename was saved and not only held in
        // memory.
        try (JsonDataStore stored = new JsonDataStore()) {
            assertEquals("Home", stored.loadTeleporters().get(world + ":0:64:0").warpName());
        }
        manage("alice", 4);
        ui("alice", "Rename", "", "home");
        // "home" clashes with the existing "Home" regardless of case, so it is stored with the
        // suffix " (1)".
        assertEquals("home (1)", at(4).warpName());
    }

    @Test
    void renameWithQuoteIsRefused() {
        manage("alice", 0);
        // In the JSON text the value is Bad\"Name, a name that contains a double quote.
        String out = run("alice ui {\"Action\":\"Rename\",\"@Value\":\"Bad\\\"Name\"}");
        assertTrue(out.contains(RED), out);
        assertNull(at(0).warpName());
    }

    @Test
    void destinationSetAndClear() {
        manage("alice", 4);
        ui("alice", "Rename", "", "Gate");
        manage("alice", 0);
        // The partial lower-case input "gat" resolves to the warp named Gate.
        String out = ui("alice", "SetDestination", "", "gat");
        assertTrue(out.contains("Gate"), out);
        assertEquals("Gate", at(0).warpDestination());
        // block(0) gives the block type and its warp; setting a destination switches the block to
        // Teleporter_Active, and clearing it gives "Teleporter null".
        assertEquals("Teleporter_Active Gate", block(0));
        assertTrue(run("alice use 0 64 0").contains("teleported"));
        ui("alice", "ClearDestination", "", "");
        assertNull(at(0).warpDestination());
        assertEquals("Teleporter null", block(0));
        assertTrue(ui("alice", "SetDestination", "", "nowhere").contains(RED));
    }

    @Test
    void flagNeedsPermissionAndRules() {
        assertTrue(manage("bob", 0).contains(RED));
        // The earlier Manage by bob was refused, so this flag change must leave the record
        // untouched.
        ui("bob", "Flag", "Private", "true");
        assertFalse(at(0).isPrivateAccess());
        run("luckperms alice");
        // After alice is set up through LuckPerms and the service picks its permission bridge
        // again, the owner alone is no longer allowed to set the BreakLock and Server flags.
        TeleporterService.getInstance().choosePermissionBridge();
        manage("alice", 0);
        String out = ui("alice", "Flag", "BreakLock", "true");
        assertTrue(out.contains(RED), out);
        assertFalse(at(0).isBreakLocked());
        assertTrue(ui("alice", "Flag", "Server", "true").contains(RED));
        assertFalse(at(0).isServerTeleporter());
    }

    @Test
    void subownerWithRules() {
        manage("alice", 0);
        // The capitalised name "Bob" resolves to bob's UUID.
        ui("alice", "AddSubowner", "", "Bob");
        UUID bob = uuid("bob");
        assertTrue(at(0).isTrusted(bob));
        // Rule targets take the form subowner UUID, colon, rule name; only Rename is granted, so
        // SetDestination stays false.
        ui("alice", "Rule", bob + ":Rename", "true");
        SubownerRule rule = at(0).subownerRule(bob);
        assertTrue(rule.canRename() && !rule.canSetDestination());
        manage("bob", 0);
        ui("bob", "Rename", "", "Shared");
        assertEquals("Shared", at(0).warpName());
        // A subowner with the Rename rule can rename the teleporter, but setting a flag is still
        // refused.
        assertTrue(ui("bob", "Flag", "SingleUse", "true").contains(RED));
        ui("alice", "RemoveSubowner", bob.toString(), "");
        assertFalse(at(0).isTrusted(bob));
    }

    @Test
    void settingsRoundTrip() {
        run("alice /hyteleportersx ui");
        assertTrue(run("alice ui {\"Action\":\"Settings\"}").contains("page open: PlayerSettingsPage"));
        // The Save event carries @-prefixed fields: a JSON boolean for the privacy setting and a
        // string for the language.
        run("alice ui {\"Save\":\"true\",\"@PrivacyHiddenSetting\":true,\"@LanguageSelection\":\"de-de\"}");
        assertTrue(TeleporterService.getInstance().areCoordinatesHiddenForPlayer(uuid("alice")));
        assertEquals("de-de", HyTeleportersXPlugin.getInstance().getLanguageManager().getPlayerLanguage(uuid("alice")));
        String back = run("alice ui {\"OpenDashboard\":\"true\"}");
        assertTrue(back.contains("page open: TeleporterDashboardPage"), back);
        // After coordinates were hidden, the detail of row 0 is exactly the world name.
        assertTrue(back.contains("#TeleporterList[0] #RowDetail.Text = \"" + world + "\""), back);
    }
}
