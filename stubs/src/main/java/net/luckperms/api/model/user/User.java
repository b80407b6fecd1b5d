// Stand-in of LuckPerms: one user.
package net.luckperms.api.model.user;

import net.luckperms.api.cacheddata.CachedDataManager;

import java.util.Map;
import java.util.Set;

public class User {
    private final CachedDataManager cachedData;
    User(Set<String> nodes, Map<String, String> meta) { this.cachedData = new CachedDataManager(nodes, meta); }
    public CachedDataManager getCachedData() { return cachedData; }
}
