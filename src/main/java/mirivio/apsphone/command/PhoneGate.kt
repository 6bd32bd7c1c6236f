/*
 * Decides whether a player's phone command may run. When phoneOnlyCommands is off, everything
 * passes. Otherwise the bypass permission passes, checked with fallback level 2. Failing both, the
 * current thread's stack must contain a frame of PHONE_HANDLER, and a refusal also sends the
 * player the phoneOnly message.
 */
package mirivio.apsphone.command

import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.permission.ApsPermissions
import mirivio.apsphone.teleport.TeleportService
import net.minecraft.class_124
import net.minecraft.class_3222

/**
 * Phone-only gate. When phone-only commands are enabled, a command may run only when
 * the player has the bypass permission, or when the smartphone's
 * ExecuteDatapackActionHandler is anywhere on the call stack.
 */
object PhoneGate {
    private const val PHONE_HANDLER = "com.nbp.cobblemon_smartphone.network.handler.ExecuteDatapackActionHandler"
    private const val BYPASS_FALLBACK_LEVEL = 2

    /**
     * Walks the current thread only, so a handler call counts only when it reaches allow
     * synchronously.
     */
    private val walker = StackWalker.getInstance()

    fun allow(player: class_3222): Boolean {
        val config = ApsPhoneConfig.data
        if (!config.phoneOnlyCommands) return true
        if (ApsPermissions.check(player.method_5671(), config.permissions.bypassPhoneOnly, BYPASS_FALLBACK_LEVEL)) return true
        val fromPhone = walker.walk { frames -> frames.anyMatch(::isPhoneFrame) }
        if (!fromPhone) {
            TeleportService.send(player, config.messages.phoneOnly, class_124.field_1061)
        }
        return fromPhone
    }

    /**
     * The class name must match exactly, so a frame from a nested class such as PHONE_HANDLER +
     * "$Inner" does not count.
     */
    private fun isPhoneFrame(frame: StackWalker.StackFrame): Boolean = frame.className == PHONE_HANDLER
}
