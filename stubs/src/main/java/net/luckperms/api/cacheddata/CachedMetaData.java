// Stand-in of LuckPerms: a user's meta values.
package net.luckperms.api.cacheddata;

import java.util.*;

public class CachedMetaData {
    private final Map<String, String> meta;
    CachedMetaData(Map<String, String> meta) { this.meta = meta; }
    public String getMetaValue(String key) { return meta.get(key); }
}
