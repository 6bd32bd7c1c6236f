/*
 * Adds three launchers under the apsphone command (hub, raids and dex) that each run a configured
 * server command for the calling player. Each launcher's permission node and settings are passed
 * as lambdas, so they are read from ApsPhoneConfig.data on every check and execution, not once at
 * registration. run tries the checks in a fixed order (player, PhoneGate, enabled flag, required
 * mod and command, cooldown), then dispatches the command and starts the cooldown through
 * TeleportService.
 */
package mirivio.apsphone.command

import mirivio.apsphone.config.AppCommandSettings
import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.permission.ApsPermissions
import mirivio.apsphone.teleport.TeleportService
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_124
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2561

/** Config-driven phone app launchers. */
object AppCommands {
    /**
     * Level passed to method_9206 when a launcher's settings ask for runAsOperator.
     */
    private const val OPERATOR_LEVEL = 4

    fun register(dispatcher: CommandDispatcher<class_2168>) {
        dispatcher.register(
            class_2170.method_9247("apsphone")
                .then(app("hub", { ApsPhoneConfig.data.permissions.hub }, { ApsPhoneConfig.data.hub }))
                .then(app("raids", { ApsPhoneConfig.data.permissions.raids }, { ApsPhoneConfig.data.raids }))
                .then(app("dex", { ApsPhoneConfig.data.permissions.dex }, { ApsPhoneConfig.data.dex })),
        )
    }

    /**
     * Builds one literal that is visible only when ApsPermissions.check passes for the node, and
     * runs with a fresh settings value each time.
     */
    private fun app(name: String, node: () -> String, settings: () -> AppCommandSettings): LiteralArgumentBuilder<class_2168> = class_2170.method_9247(name)
        .requires { ApsPermissions.check(it, node()) }
        .executes { run(it, name, settings()) }

    /**
     * Returns 1 only when the command was dispatched and 0 on any rejection. The gate is checked
     * before the enabled flag, so outside the phone the phoneOnly message wins over the disabled
     * one.
     */
    private fun run(context: CommandContext<class_2168>, name: String, settings: AppCommandSettings): Int {
        val player = context.source.method_44023() ?: run {
            context.source.method_9213(class_2561.method_43470("Only players can use this command."))
            return 0
        }
        if (!PhoneGate.allow(player)) return 0
        val messages = ApsPhoneConfig.data.messages
        if (!settings.enabled) {
            context.source.method_9213(class_2561.method_43471("message.apsphone.disabled"))
            return 0
        }
        // A blank requiredMod means the launcher has no mod dependency.
        val modMissing = settings.requiredMod.isNotBlank() &&
            !FabricLoader.getInstance().isModLoaded(settings.requiredMod)
        if (modMissing || settings.command.isBlank()) {
            TeleportService.send(player, messages.appUnavailable, class_124.field_1061)
            return 0
        }
        // The cooldown key is per launcher, for example "app-raids", so each app cools down on its
        // own.
        val key = "app-$name"
        val remaining = TeleportService.remainingCooldown(player.method_5667(), key, settings.cooldownSeconds)
        if (remaining > 0) {
            TeleportService.send(player, TeleportService.format(messages.cooldownActive, remaining), class_124.field_1061)
            return 0
        }
        val server = player.field_13995 ?: return 0
        val source = if (settings.runAsOperator) player.method_5671().method_9206(OPERATOR_LEVEL) else player.method_5671()
        // Only one leading slash is removed: "/hub" becomes "hub", but "//hub" becomes "/hub". The
        // dispatched command's own result is not checked.
        server.method_3734().method_44252(source, settings.command.removePrefix("/"))
        // The cooldown starts only after dispatch, so rejected attempts never start one.
        TeleportService.markUsed(player.method_5667(), key)
        return 1
    }
}
