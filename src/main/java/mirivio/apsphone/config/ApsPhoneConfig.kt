/*
 * Keeps the current ApsPhoneConfigData in memory and syncs it with apsphone.json in the Fabric
 * config directory through Gson. load replaces data from the file, or with defaults, and then
 * writes it back, except when the file could not be read, which is left for the user to fix; save
 * only writes.
 */
package mirivio.apsphone.config

import mirivio.apsphone.ApsPhone
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import net.fabricmc.loader.api.FabricLoader
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.use

object ApsPhoneConfig {

    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    private val path: Path = FabricLoader.getInstance().configDir.resolve("apsphone.json")

    /**
     * Volatile, so a reference replaced by load is seen by other threads; only this object can
     * assign it.
     */
    @Volatile
    var data: ApsPhoneConfigData = ApsPhoneConfigData()
        private set

    fun load() {
        var loaded: ApsPhoneConfigData? = null
        if (Files.exists(path)) {
            try {
                Files.newBufferedReader(path).use { loaded = gson.fromJson(it, ApsPhoneConfigData::class.java) }
            } catch (throwable: Throwable) {
                ApsPhone.LOGGER.error("Failed to read apsphone.json, using defaults", throwable)
                data = ApsPhoneConfigData()
                return
            }
        }
        // Gson gives null for an empty file, which falls back to defaults.
        data = loaded ?: ApsPhoneConfigData()
        // Writing back creates the file when it did not exist and stores it pretty-printed.
        save()
    }

    fun save() {
        try {
            // Creates the config directory first so the writer does not fail on a fresh setup;
            // write errors are only logged.
            Files.createDirectories(path.parent)
            Files.newBufferedWriter(path).use { gson.toJson(data, it) }
        } catch (throwable: Throwable) {
            ApsPhone.LOGGER.error("Failed to write apsphone.json", throwable)
        }
    }
}
