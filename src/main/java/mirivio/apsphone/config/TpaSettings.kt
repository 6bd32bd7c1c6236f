/*
 * Holds mutable teleport request settings, with defaults for timeouts, cooldowns, warmup, pending
 * limits and the safety and dimension checks.
 */
package mirivio.apsphone.config

data class TpaSettings(
    var enabled: Boolean = true,
    var requestTimeoutSeconds: Int = 60,
    var cooldownSeconds: Int = 10,
    var warmupSeconds: Int = 0,
    var maxPendingPerPlayer: Int = 3,
    var cancelWarmupOnMove: Boolean = true,
    var cancelWarmupOnDamage: Boolean = true,
    var safeLandingCheck: Boolean = true,
    var allowCrossDimension: Boolean = true,
    var allowTpaHere: Boolean = true
)
