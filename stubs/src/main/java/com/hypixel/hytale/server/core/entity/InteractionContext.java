// Stand-in of the Hytale server: who interacts, with which block, through which command buffer.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.protocol.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

public class InteractionContext {
    private final Ref<EntityStore> entity;
    private final BlockPosition targetBlock;
    private final CommandBuffer<EntityStore> commandBuffer;

    public InteractionContext(Ref<EntityStore> entity, BlockPosition targetBlock,
            CommandBuffer<EntityStore> commandBuffer) {
        this.entity = entity;
        this.targetBlock = targetBlock;
        this.commandBuffer = commandBuffer;
    }

    public Ref<EntityStore> getEntity() { return entity; }
    public BlockPosition getTargetBlock() { return targetBlock; }
    public CommandBuffer<EntityStore> getCommandBuffer() { return commandBuffer; }
}
