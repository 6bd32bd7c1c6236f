/*
 * Runs the mod's common startup in a fixed order: loads the config, registers upgrades, makes sure
 * the notice store's directory exists, registers teleport, networking, TPA handling and commands,
 * then logs once all of them have returned.
 */
package mirivio.apsphone

import mirivio.apsphone.command.ApsCommands
import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.network.ApsNetworking
import mirivio.apsphone.noticeboard.NoticeStore
import mirivio.apsphone.teleport.TeleportService
import mirivio.apsphone.tpa.TpaManager
import mirivio.apsphone.upgrade.ApsUpgrades

import net.fabricmc.api.ModInitializer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ApsPhone : ModInitializer {
    override fun onInitialize() {
        ApsPhoneConfig.load()
        ApsUpgrades.register()
        NoticeStore.ensureDirectory()
        TeleportService.register()
        ApsNetworking.registerCommon()
        TpaManager.register()
        ApsCommands.register()
        LOGGER.info("APS Phone initialized")
    }

    companion object {
        const val MOD_ID = "apsphone"
        /**
         * Shared logger named after the mod id, which other code reaches through ApsPhone.LOGGER.
         */
        val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)
    }
}
