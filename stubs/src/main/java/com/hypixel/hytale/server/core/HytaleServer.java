// Stand-in of the Hytale server: the example host that loads plugins and reads typed lines.
package com.hypixel.hytale.server.core;

import com.google.gson.*;
import com.hypixel.hytale.builtin.adventure.teleporter.component.*;
import com.hypixel.hytale.component.*;
import com.hypixel.hytale.component.system.*;
import com.hypixel.hytale.math.vector.*;
import com.hypixel.hytale.protocol.*;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.*;
import com.hypixel.hytale.server.core.command.system.*;
import com.hypixel.hytale.server.core.entity.*;
import com.hypixel.hytale.server.core.entity.entities.*;
import com.hypixel.hytale.server.core.entity.entities.player.pages.*;
import com.hypixel.hytale.server.core.event.events.ecs.*;
import com.hypixel.hytale.server.core.inventory.*;
import com.hypixel.hytale.server.core.modules.block.*;
import com.hypixel.hytale.server.core.modules.entity.component.*;
import com.hypixel.hytale.server.core.modules.interaction.interaction.*;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.*;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.*;
import com.hypixel.hytale.server.core.permissions.*;
import com.hypixel.hytale.server.core.plugin.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.*;
import com.hypixel.hytale.server.core.universe.world.chunk.*;
import com.hypixel.hytale.server.core.universe.world.chunk.section.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.stream.*;

import javax.annotation.*;

import net.luckperms.api.*;

import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3i;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Output goes through PlayerRef.OUTPUT, which handle captures. */
public final class HytaleServer {
    private static final Clock CLOCK = new Clock();
    /** Virtual clock: tasks run only when the host advances time, in due order; execute() runs after the current line. */
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = CLOCK;

    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JsonObject> interactions = new HashMap<>();
    private LuckPerms luckPerms;
    private boolean stopped;

    public static void advanceTime(long seconds) {
        CLOCK.advance(TimeUnit.SECONDS.toNanos(seconds));
    }

    /** args[0]: mods folder. Runs stdin lines until "stop" or end of input (which stops too). */
    public static void main(String[] args) throws IOException {
        HytaleServer host = boot(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) {
            System.out.print(host.handle(line));
        }
        System.out.print(host.handle("stop"));
    }

    /** Every jar in modsDir: the manifest.json Main, data directory modsDir/Group_Name, items from the jar. */
    public static HytaleServer boot(@Nonnull Path modsDir) throws IOException {
        HytaleServer host = new HytaleServer();
        for (Path jar : list(modsDir, ".jar")) {
            Path root = FileSystems.newFileSystem(jar).getPath("/");
            JsonObject m = JsonParser.parseString(Files.readString(root.resolve("manifest.json"))).getAsJsonObject();
            ClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, HytaleServer.class.getClassLoader());
            try {
                host.load(modsDir.resolve(m.get("Group").getAsString() + "_" + m.get("Name").getAsString()),
                        Class.forName(m.get("Main").getAsString(), true, loader).asSubclass(JavaPlugin.class),
                        List.of(root.resolve("Server/Item/Items")));
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }
        return host.start();
    }

    /** For tests: the plugin class is on the classpath; items come from the directories its loader names. */
    public static HytaleServer boot(@Nonnull Path dataDir, @Nonnull Class<? extends JavaPlugin> mainClass) throws IOException {
        List<Path> dirs = new ArrayList<>();
        try {
            for (URL u : Collections.list(mainClass.getClassLoader().getResources("Server/Item/Items"))) {
                dirs.add(Path.of(u.toURI()));
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        HytaleServer host = new HytaleServer();
        host.load(dataDir, mainClass, dirs);
        return host.start();
    }

    private static List<Path> list(Path dir, String suffix) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().toList();
        }
    }

    /** Registers each item's block types (Id = state "default", Id_State per state), keeps their interactions. */
    private void load(Path dataDir, Class<? extends JavaPlugin> main, List<Path> itemDirs) throws IOException {
        for (Path dir : itemDirs) {
            for (Path f : Files.isDirectory(dir) ? list(dir, ".json") : List.<Path>of()) {
                JsonObject item = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
                JsonObject block = item.getAsJsonObject("BlockType");
                if (block != null) {
                    BlockType base = new BlockType(item.get("Id").getAsString());
                    BlockType.getAssetMap().register(base);
                    if (block.has("States")) {
                        block.getAsJsonObject("States").keySet()
                                .forEach(st -> BlockType.getAssetMap().register(new BlockType(base, st)));
                    }
                    interactions.put(base.getId(), block.has("Interactions")
                            ? block.getAsJsonObject("Interactions") : new JsonObject());
                }
            }
        }
        try {
            Files.createDirectories(dataDir);
            plugins.add(main.getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(dataDir)));
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private HytaleServer start() {
        Universe.get().addWorld("default");
        Interaction.CODEC.register("OpenCustomUI", OpenCustomUIInteraction.class, OpenCustomUIInteraction.CODEC);
        plugins.forEach(p -> invoke(p, "setup"));
        plugins.forEach(p -> invoke(p, "start"));
        drain();
        return this;
    }

    public void stop() {
        if (!stopped) {
            stopped = true;
            plugins.forEach(p -> invoke(p, "shutdown"));
            drain();
            CLOCK.queue.clear();
            if (luckPerms != null) {
                LuckPermsProvider.register(null);
            }
        }
    }

    private static void invoke(JavaPlugin plugin, String name) {
        try {
            Method m = JavaPlugin.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(plugin);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one line, then tasks due now until none is left; returns what was printed. Errors print "error: ...". */
    public String handle(@Nonnull String line) {
        Consumer<String> hook = PlayerRef.OUTPUT;
        StringBuilder out = new StringBuilder();
        PlayerRef.OUTPUT = s -> out.append(s).append('\n');
        try {
            String[] t = line.trim().split("\\s+");
            if (!t[0].isEmpty() && !t[0].startsWith("#")) {
                run(t, line.trim());
            }
        } catch (HostError e) {
            print("error: " + e.getMessage());
        } catch (Throwable e) {
            print("error: " + e);
        }
        for (boolean done = false; !done; ) {
            try {
                drain();
                done = true;
            } catch (Throwable e) {
                print("error: " + e);
            }
        }
        PlayerRef.OUTPUT = hook;
        return out.toString();
    }

    private static void print(String s) {
        PlayerRef.OUTPUT.accept(s);
    }

    private static void drain() {
        do {
            Universe.get().getWorlds().forEach(World::runTasks);
        } while (CLOCK.advance(0) > 0);
    }

    private void run(String[] t, String line) {
        switch (t[0]) {
            case "world" -> Universe.get().addWorld(arg(t, 1, 2));
            case "join" -> {
                World world = Universe.get().getWorld(t.length > 2 ? t[2] : "default");
                if (world == null) {
                    throw new HostError("unknown world " + t[2]);
                }
                join(arg(t, 1, 3), world);
            }
            case "grant" -> {
                arg(t, 2, 99);
                PermissionsModule.get().addUserPermission(uuid(t[1]), new HashSet<>(Arrays.asList(t).subList(2, t.length)));
            }
            case "luckperms" -> {
                UUID uuid = uuid(arg(t, 1, 99));
                if (luckPerms == null) {
                    LuckPermsProvider.register(luckPerms = new LuckPerms());
                }
                Set<String> nodes = new HashSet<>();
                Map<String, String> meta = new HashMap<>();
                for (String w : Arrays.asList(t).subList(2, t.length)) {
                    int eq = w.indexOf('=');
                    if (w.startsWith("meta:") && eq > 5) {
                        meta.put(w.substring(5, eq), w.substring(eq + 1));
                    } else {
                        nodes.add(w);
                    }
                }
                luckPerms.getUserManager().putUser(uuid, nodes, meta);
            }
            case "wait" -> advanceTime(number(arg(t, 1, 2)));
            case "stop" -> stop();
            default -> player(t, line);
        }
    }

    /** NAME /cmd words..., NAME ui {json}, NAME place X Y Z [ITEM], NAME break|use|open X Y Z. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void player(String[] t, String line) {
        PlayerRef player = Universe.get().getPlayer(uuid(t[0]));
        Ref<EntityStore> ref = player == null ? null : player.getReference();
        if (t.length < 2 || !t[1].startsWith("/") && !List.of("ui", "place", "break", "use", "open").contains(t[1])) {
            throw new HostError("unknown line: " + line);
        } else if (ref == null || !ref.isValid()) {
            throw new HostError(t[0] + " has not joined");
        }
        Store<EntityStore> store = ref.getStore();
        Player sender = store.getComponent(ref, Player.getComponentType());
        if (t[1].startsWith("/")) {
            command(t, sender);
            return;
        } else if (t[1].equals("ui")) {
            if (!(sender.getPageManager().getCustomPage() instanceof InteractiveCustomUIPage page)) {
                throw new HostError("no page open");
            }
            try {
                JsonElement json = JsonParser.parseString(line.substring(t[0].length()).trim().substring(2));
                page.handleDataEvent(ref, store, page.getEventDataCodec().decodeJson(json));
            } catch (JsonParseException e) {
                throw new HostError("not JSON");
            }
            return;
        }
        arg(t, 4, t[1].equals("place") ? 6 : 5);
        Vector3i p = new Vector3i((int) number(t[2]), (int) number(t[3]), (int) number(t[4]));
        ChunkStore chunks = store.getExternalData().getWorld().getChunkStore();
        Store<ChunkStore> blocks = chunks.getStore();
        Ref<ChunkStore> section = chunks.getChunkSectionReferenceAtBlock(p.x, p.y, p.z);
        BlockType at = BlockType.getAssetMap().getAsset(blocks
                .getComponent(section, BlockSection.getComponentType()).get(p.x, p.y, p.z));
        String where = p.x + " " + p.y + " " + p.z;
        if (t[1].equals("place")) {
            String item = t.length > 5 ? t[5] : "Teleporter";
            BlockType type = interactions.containsKey(item) ? BlockType.getAssetMap().getAsset(item) : null;
            if (type == null || at != BlockType.EMPTY) {
                throw new HostError(type == null ? "unknown item " + item : "block already at " + where);
            } else if (fire(ref, new PlaceBlockEvent(new ItemStack(item), p))) {
                print("placement cancelled");
                return;
            }
            BlockOperations.setBlock(chunks, section, p.x, p.y, p.z, BlockType.getAssetMap().getIndex(item), type, 0, 0, 0);
            Ref<ChunkStore> entity = blocks.addEntity();
            blocks.putComponent(entity, BlockModule.BlockStateInfo.getComponentType(),
                    new BlockModule.BlockStateInfo(p.x, p.y, p.z));
            blocks.putComponent(entity, Teleporter.getComponentType(), new Teleporter());
            print("placed " + item + " at " + where);
        } else if (at == BlockType.EMPTY) {
            throw new HostError("no block at " + where);
        } else if (t[1].equals("break")) {
            if (fire(ref, new BreakBlockEvent(null, p, at))) {
                print("break cancelled");
            } else {
                BlockOperations.setBlock(chunks, section, p.x, p.y, p.z, 0, BlockType.EMPTY, 0, 0, 0);
                print("broke " + where);
            }
        } else {
            boolean use = t[1].equals("use");
            String id = at.getBlockForState("default").getId();
            JsonElement json = interactions.get(id).get(use ? "Use" : "Secondary");
            if (json == null) {
                throw new HostError("no " + t[1] + " interaction on " + id);
            }
            CommandBuffer<EntityStore> buffer = new CommandBuffer<>(store);
            Interaction.CODEC.decodeJson(json).run(use ? InteractionType.Use : InteractionType.Secondary,
                    new InteractionContext(ref, new BlockPosition(p.x, p.y, p.z), buffer), new CooldownHandler());
            buffer.consume();
        }
    }

    /** A player who had joined leaves their old entity. */
    private static void join(String name, World world) {
        PlayerRef old = Universe.get().getPlayer(uuid(name));
        if (old != null && old.getReference() != null && old.getReference().isValid()) {
            old.getReference().getStore().removeEntity(old.getReference());
        }
        Store<EntityStore> store = world.getEntityStore().getStore();
        Ref<EntityStore> ref = store.addEntity();
        PlayerRef player = new PlayerRef(uuid(name), name);
        player.setReference(ref);
        store.putComponent(ref, PlayerRef.getComponentType(), player);
        store.putComponent(ref, Player.getComponentType(), new Player(player));
        store.putComponent(ref, TransformComponent.getComponentType(),
                new TransformComponent(new Vector3d(0, 64, 0), new Vector3f()));
        Universe.get().addPlayer(player);
        player.show("joined " + world.getName());
    }

    private void command(String[] t, Player sender) {
        String name = t[1].substring(1);
        for (JavaPlugin plugin : plugins) {
            for (AbstractCommand c : plugin.getCommandRegistry().getCommands()) {
                if (c.getName().equals(name) || c.getAliases().contains(name)) {
                    c.run(new CommandContext(sender), Arrays.copyOfRange(t, 2, t.length));
                    return;
                }
            }
        }
        throw new HostError("unknown command");
    }

    /** True if cancelled. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean fire(Ref<EntityStore> ref, CancellableEcsEvent event) {
        Store<EntityStore> store = ref.getStore();
        CommandBuffer<EntityStore> buffer = new CommandBuffer<>(store);
        for (JavaPlugin plugin : plugins) {
            for (Object s : plugin.getEntityStoreRegistry().getSystems()) {
                if (s instanceof EntityEventSystem es && es.getEventType().isInstance(event)
                        && es.getQuery().test(store.getArchetype(ref))) {
                    es.handle(0, new ArchetypeChunk<>(List.of(ref)), store, buffer, event);
                }
            }
        }
        buffer.consume();
        return event.isCancelled();
    }

    /** t[i], when the line has more than i and at most max words. */
    private static String arg(String[] t, int i, int max) {
        if (t.length <= i || t.length > max) {
            throw new HostError("wrong number of words: " + String.join(" ", t));
        }
        return t[i];
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HostError("not a number: " + s);
        }
    }

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("player:" + name).getBytes(UTF_8));
    }

    private static final class HostError extends RuntimeException {
        HostError(String message) {
            super(message);
        }
    }

    /** Tasks queued by due time (nanoseconds), run by advance. */
    private static final class Clock extends AbstractExecutorService implements ScheduledExecutorService {
        final PriorityQueue<Task<?>> queue = new PriorityQueue<>();
        private long now;
        private long seq;
        private boolean shut;

        /** Returns how many ran. */
        int advance(long nanos) {
            long end = now + nanos;
            int n = 0;
            for (Task<?> t; (t = queue.peek()) != null && t.due <= end; n++) {
                queue.poll();
                now = Math.max(now, t.due);
                t.run();
            }
            now = end;
            return n;
        }

        /** period &gt; 0: fixed rate; &lt; 0: fixed delay; 0: once. */
        private <V> Task<V> add(Callable<V> task, long delay, long period, TimeUnit unit) {
            if (shut) {
                throw new RejectedExecutionException("shut down");
            }
            Task<V> t = new Task<>(task, now + Math.max(0, unit.toNanos(delay)), unit.toNanos(period));
            queue.add(t);
            return t;
        }

        private static long positive(long period) {
            if (period <= 0) {
                throw new IllegalArgumentException("period " + period);
            }
            return period;
        }

        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            return add(Executors.callable(command), delay, 0, unit);
        }

        public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
            return add(callable, delay, 0, unit);
        }

        public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
            return add(Executors.callable(command), initialDelay, positive(period), unit);
        }

        public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
            return add(Executors.callable(command), initialDelay, -positive(delay), unit);
        }

        /**
         * The JDK executors hand the command to a pool thread at once. This only queues it as due
         * now, and it waits until the host next advances the clock or drains.
         */
        public void execute(Runnable command) { schedule(command, 0, TimeUnit.NANOSECONDS); }
        /**
         * This only rejects new tasks. Queued tasks, periodic ones included, still run and
         * re-queue when time advances. ScheduledThreadPoolExecutor by default drops periodic tasks
         * on shutdown.
         */
        public void shutdown() { shut = true; }
        public boolean isShutdown() { return shut; }
        public boolean isTerminated() { return shut && queue.isEmpty(); }
        /**
         * Returns at once without waiting for the timeout, unlike the ExecutorService contract,
         * which blocks until termination or timeout. While tasks are still queued it returns
         * false.
         */
        public boolean awaitTermination(long timeout, TimeUnit unit) { return isTerminated(); }

        public List<Runnable> shutdownNow() {
            shut = true;
            List<Runnable> left = new ArrayList<>(queue);
            queue.clear();
            return left;
        }

        private final class Task<V> extends FutureTask<V> implements RunnableScheduledFuture<V> {
            private final long period;
            private final long order = seq++;
            private long due;

            Task(Callable<V> callable, long due, long period) {
                super(callable);
                this.due = due;
                this.period = period;
            }

            public boolean isPeriodic() { return period != 0; }
            /**
             * Measured against the virtual now, not System.nanoTime, so the delay changes only
             * when advance moves the clock.
             */
            public long getDelay(TimeUnit unit) { return unit.convert(due - now, TimeUnit.NANOSECONDS); }

            public int compareTo(Delayed o) {
                Task<?> t = (Task<?>) o;
                return due != t.due ? Long.compare(due, t.due) : Long.compare(order, t.order);
            }

            /** A periodic task is queued again unless cancelled or failed. */
            public void run() {
                if (!isPeriodic()) {
                    super.run();
                } else if (runAndReset()) {
                    // When advance runs a task, now equals that task's due time, and running takes
                    // no virtual time. So fixed delay gives the same next due time as fixed rate:
                    // due at 10 seconds with a period or delay of 5 seconds gives 15 seconds
                    // either way, whereas the JDK measures fixed delay from the real end of a run.
                    due = period > 0 ? due + period : now - period;
                    queue.add(this);
                }
            }

            public boolean cancel(boolean mayInterruptIfRunning) {
                // Removes the task from the queue at once. ScheduledThreadPoolExecutor leaves
                // cancelled tasks queued unless setRemoveOnCancelPolicy(true) is set.
                queue.remove(this);
                return super.cancel(mayInterruptIfRunning);
            }

            /** A failing task prints "error: ..." like a failing line. */
            protected void setException(Throwable t) {
                // FutureTask in the JDK only stores the exception for get(). Here the exception is
                // also printed. As in the JDK, a failed periodic task is not queued again, because
                // runAndReset returns false.
                print("error: " + t);
                super.setException(t);
            }
        }
    }
}
