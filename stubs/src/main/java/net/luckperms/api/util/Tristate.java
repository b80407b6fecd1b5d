// Stand-in of LuckPerms: result of a permission check.
package net.luckperms.api.util;

public enum Tristate {
    TRUE, FALSE, UNDEFINED;
    public boolean asBoolean() { return this == TRUE; }
}
