/*
 * Checks permissions and integer meta values through the LuckPerms API using reflection, so the
 * plugin needs no compile-time dependency on it. tryCreate looks up the provider and builds the
 * bridge, and the constructor resolves the chain of API methods once. Each query then walks user
 * manager, user, cached data, and permission or meta data by invoking those stored methods. Any
 * failure during a query is logged and turns into a denial or the caller's fallback.
 */
package xyz.prinelia.hyteleportersx.permission;

import com.hypixel.hytale.logger.HytaleLogger;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.logging.Level;

/**
 * LuckPerms-backed permission lookup via reflection.
 */
public final class LuckPermsPermissionBridge implements PermissionBridge {

    private static final HytaleLogger logger = HytaleLogger.getLogger().getSubLogger("HyTeleportersX-LuckPerms");
    /**
     * The object returned by LuckPermsProvider.get(); every stored method chain is invoked
     * starting from it.
     */
    private final Object luckPermsApi;

    private final Method getUserManagerMethod;
    private final Method getUserMethod;
    private final Method getCachedDataMethod;
    private final Method getPermissionDataMethod;
    private final Method checkPermissionMethod;
    private final Method asBooleanMethod;
    private final Method getMetaDataMethod;
    private final Method getMetaValueMethod;

    /**
     * Each method is found on the return type of the previous one, so the lookups must run in this
     * order. The user manager is invoked once here only to learn its runtime class.
     */
    private LuckPermsPermissionBridge(Object luckPermsApi) throws ReflectiveOperationException {
        this.luckPermsApi = luckPermsApi;
        Class<?> apiClass = luckPermsApi.getClass();
        this.getUserManagerMethod = apiClass.getMethod("getUserManager");
        Object userManager = getUserManagerMethod.invoke(luckPermsApi);
        this.getUserMethod = userManager.getClass().getMethod("getUser", UUID.class);
        Class<?> userClass = getUserMethod.getReturnType();
        this.getCachedDataMethod = userClass.getMethod("getCachedData");
        Class<?> cachedDataClass = getCachedDataMethod.getReturnType();
        this.getPermissionDataMethod = cachedDataClass.getMethod("getPermissionData");
        this.getMetaDataMethod = cachedDataClass.getMethod("getMetaData");
        Class<?> permDataClass = getPermissionDataMethod.getReturnType();
        this.checkPermissionMethod = permDataClass.getMethod("checkPermission", String.class);
        Class<?> checkResultClass = checkPermissionMethod.getReturnType();
        this.asBooleanMethod = checkResultClass.getMethod("asBoolean");
        Class<?> metaDataClass = getMetaDataMethod.getReturnType();
        this.getMetaValueMethod = metaDataClass.getMethod("getMetaValue", String.class);
    }

    /**
     * Any Throwable is logged at info level and returns null instead of a bridge. This includes a
     * missing class when LuckPerms is not installed.
     */
    public static LuckPermsPermissionBridge tryCreate() {
        try {
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Method getMethod = providerClass.getMethod("get");
            Object api = getMethod.invoke(null);
            return new LuckPermsPermissionBridge(api);
        } catch (Throwable ex) {
            logger.at(Level.INFO).log("LuckPerms API not available: " + ex.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public boolean hasPermission(UUID playerUuid, String node) {
        if (playerUuid == null || node == null) {
            return false;
        }
        try {
            Object userManager = getUserManagerMethod.invoke(luckPermsApi);
            // A null user, meaning the manager holds no data for that UUID, denies the node
            // without logging.
            Object user = getUserMethod.invoke(userManager, playerUuid);
            if (user == null) {
                return false;
            }
            Object cachedData = getCachedDataMethod.invoke(user);
            Object permData = getPermissionDataMethod.invoke(cachedData);
            Object checkResult = checkPermissionMethod.invoke(permData, node);
            return (Boolean) asBooleanMethod.invoke(checkResult);
        } catch (Throwable ex) {
            logger.at(Level.WARNING).withCause(ex).log("LuckPerms permission check failed for " + node);
            return false;
        }
    }

    @Override
    public int getMetaInteger(UUID playerUuid, String key, int fallback) {
        if (playerUuid == null || key == null) {
            return fallback;
        }
        try {
            Object userManager = getUserManagerMethod.invoke(luckPermsApi);
            Object user = getUserMethod.invoke(userManager, playerUuid);
            if (user == null) {
                return fallback;
            }
            Object cachedData = getCachedDataMethod.invoke(user);
            Object metaData = getMetaDataMethod.invoke(cachedData);
            Object value = getMetaValueMethod.invoke(metaData, key);
            if (value == null) {
                return fallback;
            }
            // The meta value is parsed as a decimal integer: "5" gives 5, while "five" throws
            // NumberFormatException, which the catch below logs before returning fallback.
            return Integer.parseInt(value.toString());
        } catch (Throwable ex) {
            logger.at(Level.WARNING).withCause(ex).log("LuckPerms meta lookup failed for " + key);
            return fallback;
        }
    }

    @Override
    public String name() {
        return "LuckPerms";
    }
}
