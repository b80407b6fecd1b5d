/*
 * Tests act with use and open lines at block coordinates, and then check the chat output, the
 * record from at, or the block through block. homeAndGate runs before each test, so every test
 * starts with B at x 4 leading to A, named Home, at x 0. Flags are set directly on the records,
 * and the next host line sees them.
 */
package xyz.prinelia.hyteleportersx.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.builtin.teleport.TeleportPlugin;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xyz.prinelia.hyteleportersx.HostTest;
import xyz.prinelia.hyteleportersx.TeleporterService;

/**
 * The teleporter block's Use and page interactions from the item asset: alice's A at x 0 is named
 * Home, and B at x 4 leads there.
 */
class HyTeleporterInteractionTest extends HostTest {

    private final TeleporterService service = TeleporterService.getInstance();

    @BeforeEach
    void homeAndGate() {
        run("alice place 0 64 0", "alice place 4 64 0");
        service.renameTeleporter(at(0), "Home");
        at(4).setWarpDestination("Home");
    }

    @Test
    void useTeleportsToTheDestinationUnlessRestricted() {
        String out = run("bob use 4 64 0");
        // A sits at x 0 and y 64, and arrival is at 0.5 65 0.5, which is the centre of that block
        // and one block above it. The particle is part of the same output.
        assertTrue(out.contains("[bob] teleported to " + world + " 0.5 65 0.5") && out.contains("particle"), out);
        at(4).setRestricted(true);
        // A restricted teleporter gives bob no output at all, while alice, its owner, still
        // teleports.
        assertEquals("", run("bob use 4 64 0"));
        assertTrue(run("alice use 4 64 0").contains("teleported"));
    }

    @Test
    void hiddenWarpStillLeadsThere() {
        at(0).setHideMapWaypoint(true);
        // updateWarpVisibility applies the hide flag and removes the lowercase "home" warp from
        // TeleportPlugin's list, but B still leads to A.
        service.updateWarpVisibility(at(0));
        assertNull(TeleportPlugin.get().getWarps().get("home"));
        assertTrue(run("bob use 4 64 0").contains("teleported to " + world));
    }

    @Test
    void crossWorldCooldownRefusesTheNextUse() {
        run("world " + world + "b", "alice place 8 64 0");
        // A is removed from the first world, and carol's teleporter in the second world takes the
        // name Home, so B now leads across worlds.
        service.confirmTeleporterRemoved(com.hypixel.hytale.server.core.universe.Universe.get().getWorld(world), 0, 64, 0);
        run("join carol " + world + "b", "carol place 0 64 0");
        service.renameTeleporter(service.getTeleporter(world + "b", 0, 64, 0), "Home");
        assertTrue(run("bob use 4 64 0").contains("teleported to " + world + "b"));
        // bob goes back to the first world, and x 8 is also pointed at Home. A use right after the
        // hop across worlds must be refused.
        run("join bob " + world);
        at(8).setWarpDestination("Home");
        assertFalse(run("bob use 8 64 0").contains("teleported"));
    }

    @Test
    void singleUseLosesItsDestination() {
        at(4).setSingleUse(true);
        assertTrue(run("bob use 4 64 0").contains("teleported"));
        // After one use the destination is cleared both in the record and in the block: block
        // gives the type id Teleporter with a null warp, and a second use fails.
        assertNull(at(4).warpDestination());
        assertEquals("Teleporter null", block(4));
        assertFalse(run("bob use 4 64 0").contains("teleported"));
    }

    @Test
    void lockedPageOpensOnlyForItsOwner() {
        // With the interaction lock, bob's open shows no page, while alice, the owner, gets the
        // dashboard.
        at(4).setInteractionLocked(true);
        assertFalse(run("bob open 4 64 0").contains("page open"));
        assertTrue(run("alice open 4 64 0").contains("page open: TeleporterDashboardPage"));
    }
}
