// Stand-in of LuckPerms: one user.
package net.luckperms.api.model.user;

import net.luckperms.api.cacheddata.*;

import java.util.*;

/**
 * The real LuckPerms User is an interface with many more methods; this stub is a class that offers
 * only getCachedData.
 */
public class User {
    private final CachedDataManager cachedData;
    User(Set<String> nodes, Map<String, String> meta) { this.cachedData = new CachedDataManager(nodes, meta); }
    public CachedDataManager getCachedData() { return cachedData; }
}
