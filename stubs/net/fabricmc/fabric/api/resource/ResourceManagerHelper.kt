/*
 * STAND-IN, not Fabric API: records built-in resource packs; a pack counts only when its
 * resourcepacks/<name>/pack.mcmeta ships on the classpath.
 */
package net.fabricmc.fabric.api.resource

import net.fabricmc.loader.api.ModContainer
import net.minecraft.class_2561
import net.minecraft.class_2960

enum class ResourcePackActivationType { DEFAULT_ENABLED }

object ResourceManagerHelper {
    val packs = mutableListOf<class_2960>()

    fun registerBuiltinResourcePack(id: class_2960, container: ModContainer, name: class_2561, type: ResourcePackActivationType): Boolean {
        if (javaClass.classLoader.getResource("resourcepacks/${id.path}/pack.mcmeta") == null) return false
        packs += id
        return true
    }
}
