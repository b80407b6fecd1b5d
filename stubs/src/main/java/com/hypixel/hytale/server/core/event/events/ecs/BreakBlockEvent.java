// Stand-in of the Hytale server: a player is breaking a block.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.*;
import com.hypixel.hytale.server.core.inventory.*;

import org.joml.Vector3i;

public class BreakBlockEvent extends CancellableEcsEvent {
    private final ItemStack itemInHand;
    private final Vector3i targetBlock;
    private final BlockType blockType;

    public BreakBlockEvent(ItemStack itemInHand, Vector3i targetBlock, BlockType blockType) {
        this.itemInHand = itemInHand;
        this.targetBlock = targetBlock;
        this.blockType = blockType;
    }

    public ItemStack getItemInHand() { return itemInHand; }
    public Vector3i getTargetBlock() { return targetBlock; }
    public BlockType getBlockType() { return blockType; }
}
