package xyz.prinelia.hyteleportersx;

import com.hypixel.hytale.builtin.adventure.teleporter.component.Teleporter;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import xyz.prinelia.hyteleportersx.data.TeleporterRecord;
import xyz.prinelia.hyteleportersx.util.HytaleBlockAccess;

/**
 * Boots the example host with the plugin on a temporary data folder, with alice and bob joined.
 * The host's universe outlives a boot, so each test plays in a world of its own. Refusals are
 * recognised by their red colour.
 */
public abstract class HostTest {

    protected static final String RED = "{#ff0000}";
    private static int worlds;

    @TempDir
    protected Path dir;
    protected HytaleServer host;
    protected String world;

    @BeforeEach
    void bootHost() throws Exception {
        host = HytaleServer.boot(dir, HyTeleportersXPlugin.class);
        world = "w" + ++worlds;
        run("world " + world, "join alice " + world, "join bob " + world);
    }

    @AfterEach
    void stopHost() {
        host.stop();
    }

    /** Stops the host, writes config.json (absent keys keep their defaults) and boots again. */
    protected void reboot(String configJson) throws Exception {
        host.stop();
        Files.writeString(dir.resolve("config.json"), configJson);
        host = HytaleServer.boot(dir, HyTeleportersXPlugin.class);
    }

    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.handle(line));
        }
        return out.toString();
    }

    protected TeleporterRecord at(int x) {
        return TeleporterService.getInstance().getTeleporter(world, x, 64, 0);
    }

    /** The block's type id and its Teleporter warp, e.g. "Teleporter_Active Gate". */
    protected String block(int x) {
        World w = Universe.get().getWorld(world);
        Ref<ChunkStore> ref = HytaleBlockAccess.getBlockEntity(w, x, 64, 0);
        return HytaleBlockAccess.getBlockType(HytaleBlockAccess.getBlockSection(w, x, 64, 0), x, 64, 0).getId()
                + " " + ref.getStore().getComponent(ref, Teleporter.getComponentType()).getWarp();
    }

    protected static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("player:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
