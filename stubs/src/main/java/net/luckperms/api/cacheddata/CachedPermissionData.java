// Stand-in of LuckPerms: permission checks against a user's nodes.
package net.luckperms.api.cacheddata;

import net.luckperms.api.util.*;

import java.util.*;

public class CachedPermissionData {
    private final Set<String> nodes;

    CachedPermissionData(Set<String> nodes) { this.nodes = nodes; }

    /** TRUE when the user holds the node or "*", else UNDEFINED. */
    public Tristate checkPermission(String node) {
        return nodes.contains(node) || nodes.contains("*") ? Tristate.TRUE : Tristate.UNDEFINED;
    }
}
