/*
 * Holds the whole phone configuration in one mutable data class where every field has a default,
 * so a no-argument instance is already a complete config built from nested settings objects.
 */
package mirivio.apsphone.config

/**
 * The hub, raids and dex entries share AppCommandSettings but each sets its own command, and hub
 * and dex also set the required mod.
 */
data class ApsPhoneConfigData(
    var configVersion: Int = 1,
    var phoneOnlyCommands: Boolean = true,
    var permissions: PermissionNodes = PermissionNodes(),
    var spawn: TeleportSettings = TeleportSettings(),
    var bed: TeleportSettings = TeleportSettings(),
    var tpa: TpaSettings = TpaSettings(),
    var noticeBoard: NoticeBoardSettings = NoticeBoardSettings(),
    var hub: AppCommandSettings = AppCommandSettings(command = "server server-1", requiredMod = "aps_graves"),
    var raids: AppCommandSettings = AppCommandSettings(command = "raid list"),
    var dex: AppCommandSettings = AppCommandSettings(command = "aps pokedex", requiredMod = "apssuite"),
    var messages: MessageSettings = MessageSettings()
)
