// Stand-in of LuckPerms: the loaded users.
package net.luckperms.api.model.user;

import java.util.*;
import java.util.concurrent.*;

public class UserManager {
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    public User getUser(UUID uuid) { return users.get(uuid); }

    /**
     * LuckPerms lacks this; users load via loadUser.
     */
    public void putUser(UUID uuid, Set<String> nodes, Map<String, String> meta) {
        users.put(uuid, new User(nodes, meta));
    }
}
