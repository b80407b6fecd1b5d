// Stand-in of LuckPerms: static access to the running LuckPerms.
package net.luckperms.api;

public final class LuckPermsProvider {
    private static volatile LuckPerms instance;

    private LuckPermsProvider() { }

    /** Throws IllegalStateException until the host registered one, as when LuckPerms is not installed. */
    public static LuckPerms get() {
        LuckPerms lp = instance;
        if (lp == null) {
            throw new IllegalStateException("LuckPerms is not loaded");
        }
        return lp;
    }

    public static void register(LuckPerms luckPerms) { instance = luckPerms; }
}
