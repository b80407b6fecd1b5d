// Stand-in of the Hytale server: command run by a player, on that player's world thread.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.server.core.*;
import com.hypixel.hytale.server.core.command.system.*;
import com.hypixel.hytale.server.core.universe.*;
import com.hypixel.hytale.server.core.universe.world.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

public abstract class AbstractPlayerCommand extends AbstractCommand {
    public AbstractPlayerCommand(String name, String description) { super(name, description); }

    protected abstract void execute(CommandContext context, Store<EntityStore> store, Ref<EntityStore> ref,
            PlayerRef playerRef, World world);

    /** Not a player in a world: an error message. Otherwise queued on the world (host: World.runTasks). */
    public void run(CommandContext context, String... args) {
        Ref<EntityStore> ref = context.senderAsPlayerRef();
        if (ref == null || !ref.isValid()) {
            context.sendMessage(Message.raw("This command can only be run by a player in a world.").color("#ff0000"));
            return;
        }
        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        world.execute(() -> execute(context, store, ref, playerRef, world));
    }
}
