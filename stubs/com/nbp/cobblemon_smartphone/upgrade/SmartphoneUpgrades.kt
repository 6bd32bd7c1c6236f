/* STAND-IN, not the smartphone mod: the upgrade record and the registry that holds them by key. */
package com.nbp.cobblemon_smartphone.upgrade

import net.minecraft.class_2561

data class SmartphoneUpgrade(
    val key: String,
    val itemId: String,
    val requiredModId: String?,
    val display: class_2561,
    val defaultOwned: Boolean,
    val actionId: String,
    val color: Int,
)

object SmartphoneUpgradeRegistry {
    val upgrades = LinkedHashMap<String, SmartphoneUpgrade>()

    fun register(upgrade: SmartphoneUpgrade) { upgrades[upgrade.key] = upgrade }
}
