/*
 * Registers one smartphone upgrade with SmartphoneUpgradeRegistry for each entry in a private list
 * of definitions. Each definition gives an app name, an optional required mod id and a color, and
 * the upgrade's key, action id and display string are all built from the app name.
 */
package mirivio.apsphone.upgrade

import com.nbp.cobblemon_smartphone.upgrade.SmartphoneUpgrade
import com.nbp.cobblemon_smartphone.upgrade.SmartphoneUpgradeRegistry
import net.minecraft.class_2561

object ApsUpgrades {

    fun register() {
        // Every upgrade uses its key as its item id and is owned by default.
        definitions.forEach {
            SmartphoneUpgradeRegistry.register(
                SmartphoneUpgrade(
                    key = it.key,
                    itemId = it.key,
                    requiredModId = it.requiredMod,
                    display = class_2561.method_43471("cobblemon_smartphone.action.${it.app}"),
                    defaultOwned = true,
                    actionId = it.actionId,
                    color = it.color
                )
            )
        }
    }

    /**
     * A null second value is passed to requiredModId as it stands.
     */
    private val definitions = listOf(
        Definition("tpa", null, 0x4DB6D6),
        Definition("spawn", null, 0x7CC4F0),
        Definition("bed", null, 0x9CCBE8),
        Definition("hub", "aps_graves", 0x5FA8D3),
        Definition("notice_board", null, 0x6FCBE6),
        Definition("raids", null, 0x3FB8C9),
        Definition("apsdex", "apssuite", 0x8FD8F0)
    )

    private data class Definition(
        val app: String,
        val requiredMod: String?,
        val color: Int
    ) {
        // For example, app "tpa" yields key "upgrade_aps_tpa" and action id "apsphone:tpa".
        val key get() = "upgrade_aps_$app"
        val actionId get() = "apsphone:$app"
    }
}
