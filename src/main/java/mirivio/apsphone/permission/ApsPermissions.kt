/*
 * Decides whether a command source may use a permission node. If the permissions API mod is
 * loaded, the check goes through it: strict mode (requirePermissionNodes) passes no fallback, and
 * otherwise fallbackLevel applies. Without the mod, a vanilla permission-level check is used
 * instead. Bridge is reached only when apiLoaded is true.
 */
package mirivio.apsphone.permission

import mirivio.apsphone.config.ApsPhoneConfig
import me.lucko.fabric.api.permissions.v0.Permissions
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2168

object ApsPermissions {
    /**
     * Computed once, on first use.
     */
    private val apiLoaded: Boolean by lazy {
        FabricLoader.getInstance().isModLoaded("fabric-permissions-api-v0")
    }

    fun check(
        source: class_2168,
        node: String,
        fallbackLevel: Int = ApsPhoneConfig.data.permissions.permissionFallbackLevel,
    ): Boolean {
        val strict = ApsPhoneConfig.data.permissions.requirePermissionNodes
        if (apiLoaded) {
            return if (strict) Bridge.checkStrict(source, node) else Bridge.check(source, node, fallbackLevel)
        }
        // For example, with strict mode on and a fallback of 0, level 2 is still required.
        val controlLevel = if (strict) 2 else fallbackLevel
        return source.method_9259(controlLevel)
    }

    private object Bridge {
        fun check(source: class_2168, node: String, fallbackLevel: Int): Boolean =
            Permissions.check(source, node, fallbackLevel)

        fun checkStrict(source: class_2168, node: String): Boolean =
            Permissions.check(source, node, false)
    }
}
