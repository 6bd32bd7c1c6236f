/*
 * Holds teleport settings, with zero cooldown and warmup by default and warmups cancelled on
 * movement or damage.
 */
package mirivio.apsphone.config

data class TeleportSettings(
    var enabled: Boolean = true,
    var safeLanding: Boolean = true,
    var cooldownSeconds: Int = 0,
    var warmupSeconds: Int = 0,
    var cancelWarmupOnMove: Boolean = true,
    var cancelWarmupOnDamage: Boolean = true
)
