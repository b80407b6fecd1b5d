/*
 * Each test boots with its own config, drives the host with text lines through run, and then
 * checks the host's output, the records returned by at, or the shared TeleporterService.
 * Placements are two blocks apart on x at y 64 and z 0, so each one gets its own record. Some
 * tests change a record's flags directly, such as setServerTeleporter or setBreakLocked, instead
 * of going through commands, and the next host line then sees the change.
 */
package xyz.prinelia.hyteleportersx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Placing and breaking through the host: limits, permission sources, bypass and self-destruct.
 */
class TeleporterServiceTest extends HostTest {

    private final TeleporterService service = TeleporterService.getInstance();

    @Test
    void totalLimitRefusesTheNextPlacement() throws Exception {
        // With a total limit of 2, the placements at x 0 and x 2 use up the limit, so the third
        // one at x 4 must be refused.
        reboot("{\"MaxTeleportersPerPlayer\": 2}");
        run("alice place 0 64 0", "alice place 2 64 0");
        String out = run("alice place 4 64 0");
        // The error text ends just before the red colour marker, which shows the refusal was sent
        // as an error and not as plain chat.
        assertTrue(out.contains("placement cancelled") && out.contains("limit of 2 teleporters. " + RED), out);
        assertNull(at(4));
        // After x 0 becomes a server teleporter, the same placement at x 4 goes through, so server
        // teleporters do not count toward alice's total.
        at(0).setServerTeleporter(true);
        assertTrue(run("alice place 4 64 0").contains("placed"));
    }

    @Test
    void categoryLimitCountsOnlyThatCategory() throws Exception {
        // DefaultPrivate makes the first placement private, and that alone fills the private limit
        // of 1.
        reboot("{\"MaxPrivateTeleporters\": 1, \"DefaultPrivate\": true}");
        run("alice place 0 64 0");
        assertTrue(at(0).isPrivateAccess());
        assertTrue(run("alice place 2 64 0").contains("limit of 1 private"));
        // The same check with all three flags false is still allowed, so the full private limit
        // has no effect on that kind of placement.
        assertTrue(service.checkPlacementLimits(uuid("alice"), false, false, false).allowed());
    }

    @Test
    void dashboardFlagChangeLeavesTheTeleporterOutOfTheCounts() throws Exception {
        reboot("{\"MaxTeleportersPerPlayer\": 2, \"MaxPrivateTeleporters\": 1}");
        run("alice place 0 64 0", "alice place 2 64 0");
        // The new value travels under the "@Value" key. The same line is sent twice, once for each
        // managed teleporter.
        String flag = "alice ui {\"Action\":\"Flag\",\"Target\":\"Private\",\"@Value\":\"true\"}";
        // Opening the dashboard and then sending Manage with the world:x:y:z key picks the
        // teleporter that the next Flag action changes.
        run("alice /hyteleportersx ui", "alice ui {\"Action\":\"Manage\",\"Target\":\"" + world + ":0:64:0\"}");
        assertTrue(run(flag).contains("Saved."));
        assertTrue(at(0).isPrivateAccess());
        run("alice ui {\"Action\":\"Manage\",\"Target\":\"" + world + ":2:64:0\"}");
        // Making a second teleporter private would go over the private limit of 1, so the
        // dashboard refuses it and x 2 stays public.
        assertTrue(run(flag).contains("limit of 1 private"));
        assertFalse(at(2).isPrivateAccess());
    }

    @Test
    void luckPermsMetaAndNodesReplaceTheConfig() throws Exception {
        reboot("{\"DefaultPrivate\": true}");
        // While no LuckPerms data exists, the config acts as the permission source. One meta entry
        // followed by a reload switches the bridge.
        assertEquals("ConfigFallback", service.permissionBridge().name());
        run("luckperms alice meta:hyteleportersx.limit.public=1", "alice /hyteleportersx reload");
        assertEquals("LuckPerms", service.permissionBridge().name());
        run("alice place 0 64 0");
        // Even though the config says DefaultPrivate, x 0 comes out public under LuckPerms, and
        // the meta public limit of 1 refuses the second placement.
        assertFalse(at(0).isPrivateAccess());
        assertTrue(run("alice place 2 64 0").contains("limit of 1 public"));
    }

    @Test
    void breakLockHoldsUntilBypass() {
        run("alice place 0 64 0");
        // The lock only stops bob on x 0. The unlocked teleporter at x 2 still breaks, which shows
        // the refusal comes from the lock.
        at(0).setBreakLocked(true);
        assertTrue(run("bob break 0 64 0").contains("break cancelled"));
        assertTrue(run("alice place 2 64 0", "bob break 2 64 0").contains("broke"));
        // Once bob holds the bypass node, the locked teleporter breaks and its record is gone.
        run("grant bob hyteleportersx.bypass");
        assertTrue(run("bob break 0 64 0").contains("broke"));
        assertNull(at(0));
    }

    @Test
    void usedSelfDestructTeleporterIsSweptAway() throws Exception {
        // Both placements become self-destructing, but only x 2 is ever used.
        reboot("{\"DefaultSelfDestruct\": true}");
        run("alice place 0 64 0", "alice place 2 64 0");
        service.renameTeleporter(at(0), "Home");
        at(2).setWarpDestination("Home");
        assertTrue(run("bob use 2 64 0").contains("teleported"));
        // Waiting lets the host run the sweep. After that the used x 2 is gone and any use of it
        // reports an error, while the unused x 0 remains.
        run("wait 10");
        assertNull(at(2));
        assertTrue(run("bob use 2 64 0").contains("error"));
        // The count is filtered by world because the universe keeps the worlds of earlier tests.
        assertEquals(1, service.getAllTeleporters().stream().filter(r -> r.worldName().equals(world)).count());
    }

    @Test
    void sqliteImportsTheJsonFileOnceThenKeepsItsOwnData() throws Exception {
        // The first boot uses the default storage. The sqlite boot must still find the name Home
        // and alice's language, which shows that data is carried over.
        run("alice place 0 64 0");
        service.renameTeleporter(at(0), "Home");
        HyTeleportersXPlugin.getInstance().getLanguageManager().setPlayerLanguage(uuid("alice"), "de-de");
        reboot("{\"StorageType\": \"sqlite\"}");
        assertEquals("Home", at(0).warpName());
        run("alice place 2 64 0", "alice break 0 64 0");
        // The second sqlite boot finds the break at x 0 and the new record at x 2, so sqlite keeps
        // its own changes and does not import the file again.
        reboot("{\"StorageType\": \"sqlite\"}");
        assertNull(at(0));
        assertEquals(world + ":2:64:0", at(2).locationKey());
        assertEquals("de-de", HyTeleportersXPlugin.getInstance().getLanguageManager().getPlayerLanguage(uuid("alice")));
    }
}
