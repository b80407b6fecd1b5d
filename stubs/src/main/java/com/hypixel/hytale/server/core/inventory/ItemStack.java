// Stand-in of the Hytale server: an item held by a player.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.server.core.asset.type.item.config.*;

public class ItemStack {
    private final Item item;

    public ItemStack(String itemId) { this.item = new Item(itemId); }

    public boolean isEmpty() { return "Empty".equals(item.getId()); }
    public Item getItem() { return item; }
}
