// Stand-in of LuckPerms: the API root.
package net.luckperms.api;

import net.luckperms.api.model.user.*;

public class LuckPerms {
    private final UserManager userManager = new UserManager();
    public UserManager getUserManager() { return userManager; }
}
