// Stand-in of the Hytale server: interaction with the targeted block.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.client;

import com.hypixel.hytale.codec.builder.*;
import com.hypixel.hytale.component.*;
import com.hypixel.hytale.protocol.*;
import com.hypixel.hytale.server.core.entity.*;
import com.hypixel.hytale.server.core.inventory.*;
import com.hypixel.hytale.server.core.modules.interaction.interaction.*;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.*;
import com.hypixel.hytale.server.core.universe.world.*;
import com.hypixel.hytale.server.core.universe.world.storage.*;

import org.joml.Vector3i;

public abstract class SimpleBlockInteraction extends Interaction {
    public static final BuilderCodec<SimpleBlockInteraction> CODEC =
            BuilderCodec.abstractBuilder(SimpleBlockInteraction.class).build();

    public WaitForDataFrom getWaitForDataFrom() { return WaitForDataFrom.Client; }

    protected abstract void interactWithBlock(World world, CommandBuffer<EntityStore> commandBuffer,
            InteractionType type, InteractionContext context, ItemStack itemInHand, Vector3i targetBlock,
            CooldownHandler cooldownHandler);

    protected abstract void simulateInteractWithBlock(InteractionType type, InteractionContext context,
            ItemStack itemInHand, World world, Vector3i targetBlock);

    /** Without a target block nothing happens; the item in hand is null (no inventories). */
    public void run(InteractionType type, InteractionContext context, CooldownHandler cooldownHandler) {
        BlockPosition target = context.getTargetBlock();
        if (target == null) {
            return;
        }
        World world = context.getEntity().getStore().getExternalData().getWorld();
        interactWithBlock(world, context.getCommandBuffer(), type, context, null,
                new Vector3i(target.x, target.y, target.z), cooldownHandler);
    }
}
