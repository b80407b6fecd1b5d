// Stand-in of LuckPerms: the loaded users.
package net.luckperms.api.model.user;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    public User getUser(UUID uuid) { return users.get(uuid); }

    public void putUser(UUID uuid, Set<String> nodes, Map<String, String> meta) {
        users.put(uuid, new User(nodes, meta));
    }
}
