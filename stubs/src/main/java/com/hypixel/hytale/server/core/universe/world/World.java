// Stand-in of the Hytale server: a world with its block and entity stores and its task queue.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.universe.world.storage.*;

import java.util.*;
import java.util.concurrent.*;

public class World implements Executor {
    private final String name;
    private final ChunkStore chunkStore = new ChunkStore(this);
    private final EntityStore entityStore = new EntityStore(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public ChunkStore getChunkStore() { return chunkStore; }
    public EntityStore getEntityStore() { return entityStore; }

    public void execute(Runnable task) { tasks.add(task); }

    /** Host-side: runs queued tasks, including those they queue, until none is left; false if none ran. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable r; (r = tasks.poll()) != null; ran = true) {
            r.run();
        }
        return ran;
    }
}
