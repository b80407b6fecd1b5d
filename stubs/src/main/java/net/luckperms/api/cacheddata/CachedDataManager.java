// Stand-in of LuckPerms: a user's resolved permissions and meta.
package net.luckperms.api.cacheddata;

import java.util.*;

public class CachedDataManager {
    private final CachedPermissionData permissionData;
    private final CachedMetaData metaData;

    public CachedDataManager(Set<String> nodes, Map<String, String> meta) {
        // Fixed copy; LuckPerms recalculates it when user data changes.
        this.permissionData = new CachedPermissionData(Set.copyOf(nodes));
        this.metaData = new CachedMetaData(Map.copyOf(meta));
    }

    public CachedPermissionData getPermissionData() { return permissionData; }
    public CachedMetaData getMetaData() { return metaData; }
}
