/*
 * Gates and performs player teleports: request checks a permission bypass and a per-key cooldown,
 * resolves the destination, and then either teleports at once or stores a warm-up that the
 * end-of-tick handler counts down. Cooldowns and warm-ups live in two concurrent maps shared by
 * request, tick and execute, and a cooldown is stamped only when execute actually moves the
 * player. register must be called once so tick runs and so disconnecting players lose their
 * pending warm-up.
 */
package mirivio.apsphone.teleport

import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.config.TeleportSettings
import mirivio.apsphone.permission.ApsPermissions

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.ceil

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.class_124
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

/**
 * Shared engine for performing teleports — warm-up, cooldown tracking and bypass checks.
 */
object TeleportService {

    /**
     * Pending countdown for one player; start position and health are snapshotted so tick can
     * cancel on movement or damage.
     */
    private class Warmup(
        val key: String,
        val startPos: class_243,
        val startHealth: Float,
        var ticksLeft: Int,
        val settings: TeleportSettings,
        val resolve: (class_3222) -> Destination?,
        val successMessage: String,
    )

    /**
     * Keyed by "uuid:key", holding the wall-clock millisecond time of the last successful teleport
     * for that key.
     */
    private val cooldowns = ConcurrentHashMap<String, Long>()
    /**
     * One entry per player, so a new warm-up request replaces any pending one.
     */
    private val warmups = ConcurrentHashMap<UUID, Warmup>()

    fun register() {
        ServerTickEvents.END_SERVER_TICK.register(::tick)
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ -> warmups.remove(handler.field_14140.method_5667()) }
    }

    /** Teleports the player immediately to an already-resolved destination. */
    fun teleport(player: class_3222, destination: Destination, safeLanding: Boolean) {
        val target = if (safeLanding) SafeLanding.find(destination.world, destination.pos) else destination.pos
        player.method_5848()
        player.method_14251(destination.world, target.field_1352, target.field_1351, target.field_1350, destination.yaw, destination.pitch)
        player.field_6017 = 0f
    }

    /**
     * Entry point used by backends. If the player bypasses cooldowns and warm-up, the teleport
     * happens right away; otherwise it is gated behind a cooldown check and, if configured, a warm-up countdown.
     */
    fun request(
        player: class_3222,
        key: String,
        settings: TeleportSettings,
        resolve: (class_3222) -> Destination?,
        successMessage: String,
    ): Boolean {
        val messages = ApsPhoneConfig.data.messages
        val bypass = ApsPermissions.check(
            player.method_5671(), ApsPhoneConfig.data.permissions.bypassCooldown, fallbackLevel = BYPASS_FALLBACK_LEVEL
        )

        if (!bypass) {
            val remaining = remainingCooldown(player.method_5667(), key, settings.cooldownSeconds)
            if (remaining > 0) {
                send(player, format(messages.cooldownActive, remaining), class_124.field_1061)
                return false
            }
        }

        // Validate the destination exists before we ever start a warm-up.
        resolve(player) ?: return false

        if (settings.warmupSeconds <= 0 || bypass) {
            return execute(player, key, settings, resolve, successMessage)
        }

        // Seconds become ticks at 20 per second, so 3 seconds gives 60 ticks. The destination is
        // resolved again when the countdown ends, so it may then be missing, and in that case no
        // cooldown is stamped.
        warmups[player.method_5667()] = Warmup(
            key, player.method_19538(), player.method_6032(), settings.warmupSeconds * 20,
            settings, resolve, successMessage,
        )
        send(player, format(messages.warmupStarted, settings.warmupSeconds), class_124.field_1054)
        // true here means the warm-up started, not that the player has moved.
        return true
    }

    fun remainingCooldown(id: UUID, key: String, cooldownSeconds: Int): Int {
        if (cooldownSeconds <= 0) return 0
        val last = cooldowns["$id:$key"] ?: return 0
        // Example: a 10-second cooldown last used 2500 ms ago leaves 7500 ms, which ceil rounds up
        // to 8 seconds.
        val remainingMs = cooldownSeconds * 1000L - (System.currentTimeMillis() - last)
        return if (remainingMs <= 0) 0 else ceil(remainingMs / 1000.0).toInt()
    }

    fun markUsed(id: UUID, key: String) {
        cooldowns["$id:$key"] = System.currentTimeMillis()
    }

    fun send(player: class_3222, message: String, color: class_124) {
        player.method_7353(class_2561.method_43470(message).method_27692(color), false)
    }

    /**
     * A template that String.format rejects, or mismatched arguments, yields the raw template
     * instead of an exception.
     */
    fun format(template: String, vararg args: Any?): String =
        runCatching { String.format(template, *args) }.getOrDefault(template)

    private fun execute(
        player: class_3222,
        key: String,
        settings: TeleportSettings,
        resolve: (class_3222) -> Destination?,
        successMessage: String,
    ): Boolean {
        // The cooldown is stamped only after a destination resolves and the teleport runs.
        val destination = resolve(player) ?: return false
        teleport(player, destination, settings.safeLanding && destination.safe)
        markUsed(player.method_5667(), key)
        send(player, successMessage, class_124.field_1060)
        return true
    }

    private fun tick(server: MinecraftServer) {
        if (warmups.isEmpty()) return
        val messages = ApsPhoneConfig.data.messages

        val iterator = warmups.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val warmup = entry.value
            val player = server.method_3760().method_14602(entry.key)
            if (player == null) {
                // Players no longer in the player list are dropped without a message.
                iterator.remove()
                continue
            }

            // 0.04 is the squared limit, so moving more than 0.2 blocks from the start cancels.
            val movedTooFar = warmup.settings.cancelWarmupOnMove &&
                player.method_19538().method_1025(warmup.startPos) > MOVE_TOLERANCE_SQ
            // The 0.001 margin ignores float noise, and healing never cancels.
            val tookDamage = warmup.settings.cancelWarmupOnDamage &&
                player.method_6032() < warmup.startHealth - 0.001f

            if (movedTooFar || tookDamage) {
                iterator.remove()
                send(player, messages.warmupCancelled, class_124.field_1061)
                continue
            }

            // A 60-tick warm-up fires on the 60th tick after the request.
            warmup.ticksLeft--
            if (warmup.ticksLeft <= 0) {
                // The entry is removed before execute so a failed resolve is not retried on later
                // ticks; execute's result is ignored here.
                iterator.remove()
                execute(player, warmup.key, warmup.settings, warmup.resolve, warmup.successMessage)
            }
        }
    }

    /** Players are allowed to drift a little while channelling the warm-up. */
    private const val MOVE_TOLERANCE_SQ = 0.04
    private const val BYPASS_FALLBACK_LEVEL = 2
}
