// Stand-in of the Hytale server: block types in families (base type = state "default", one variant per state).
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import java.util.*;

public class BlockType {
    private static final BlockTypeAssetMap ASSETS = new BlockTypeAssetMap();
    public static final BlockType EMPTY = new BlockType("Empty");
    private final String id;
    private final Map<String, BlockType> family;

    static {
        ASSETS.register(EMPTY);
    }

    /** Host-side: a base type (state "default"). */
    public BlockType(String id) {
        this.id = id;
        this.family = new LinkedHashMap<>();
        family.put("default", this);
    }

    /** Host-side: the variant of base for state, with id "BASE_STATE". */
    public BlockType(BlockType base, String state) {
        this.id = base.id + "_" + state;
        this.family = base.family;
        family.put(state, this);
    }

    public static BlockTypeAssetMap getAssetMap() { return ASSETS; }
    public String getId() { return id; }

    public String getStateForBlock(BlockType block) {
        for (Map.Entry<String, BlockType> e : family.entrySet()) {
            if (e.getValue() == block) {
                return e.getKey();
            }
        }
        return null;
    }

    public BlockType getBlockForState(String state) { return family.get(state); }

    public static final class BlockTypeAssetMap {
        private final List<BlockType> byIndex = new ArrayList<>();

        private BlockTypeAssetMap() { }

        public synchronized BlockType getAsset(int index) {
            return index >= 0 && index < byIndex.size() ? byIndex.get(index) : null;
        }

        public synchronized BlockType getAsset(String id) {
            int index = getIndex(id);
            return index < 0 ? null : byIndex.get(index);
        }

        /** -1 when unknown. */
        public synchronized int getIndex(String id) {
            for (int i = 0; i < byIndex.size(); i++) {
                if (byIndex.get(i).id.equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        /** Host-side: a type with an id already known replaces it at the same index. */
        public synchronized void register(BlockType type) {
            int index = getIndex(type.id);
            if (index < 0) {
                byIndex.add(type);
            } else {
                byIndex.set(index, type);
            }
        }
    }
}
