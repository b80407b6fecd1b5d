// Stand-in of the Hytale server: who interacts, with which block, through which command buffer.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.BlockPosition;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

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
