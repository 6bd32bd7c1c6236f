/*
 * Holds one app command's settings: an enable switch, the command text, the required mod, a
 * cooldown and an operator flag.
 */
package mirivio.apsphone.config

data class AppCommandSettings(
    var enabled: Boolean = true,
    var command: String = "",
    /** Modid richiesto. */
    var requiredMod: String = "",
    /** Cooldown in secondi. */
    var cooldownSeconds: Int = 0,
    var runAsOperator: Boolean = false
)
