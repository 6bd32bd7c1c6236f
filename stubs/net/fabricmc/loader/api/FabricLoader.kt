/*
 * STAND-IN, not the real loader (refused by the registry): the config directory and the set of
 * loaded mod ids, which the host fills before the entrypoints run.
 */
package net.fabricmc.loader.api

import java.nio.file.Path
import java.nio.file.Paths
import java.util.Optional

class ModContainer(val id: String)

class FabricLoader private constructor() {
    var configDir: Path = Paths.get("config")
    val loadedMods = LinkedHashSet<String>()

    fun isModLoaded(id: String) = id in loadedMods
    fun getModContainer(id: String): Optional<ModContainer> = Optional.ofNullable(if (isModLoaded(id)) ModContainer(id) else null)

    companion object {
        private val instance = FabricLoader()

        @JvmStatic fun getInstance() = instance
    }
}
