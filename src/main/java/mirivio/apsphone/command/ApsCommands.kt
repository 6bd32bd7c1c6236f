/*
 * Hooks command registration into Fabric's CommandRegistrationCallback. On each callback, the tpa,
 * notice and app builders run first, then /apsbed and /apsspawn are added. Both teleport commands
 * follow one chain: resolve the player, check the enabled flag, pass PhoneGate, then hand
 * TeleportService.request a resolver that builds a Destination or returns null. The enabled check
 * comes before the gate here, the reverse of AppCommands.
 */
package mirivio.apsphone.command

import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.permission.ApsPermissions
import mirivio.apsphone.teleport.Destination
import mirivio.apsphone.teleport.TeleportService
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.context.CommandContext
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_124
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2246
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3481
import net.minecraft.class_4969

/**
 * Registers all mod commands: /apsbed and /apsspawn here, the tpa, notice and app
 * commands in their own builders.
 */
object ApsCommands {
    /**
     * Must be called before the registration event fires, or these commands are missing for that
     * registration.
     */
    fun register() {
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            registerAll(dispatcher)
        }
    }

    private fun registerAll(dispatcher: CommandDispatcher<class_2168>) {
        // NoticeCommands and AppCommands each register an "apsphone" literal. Brigadier merges
        // same-named nodes, so both sets of children end up under one command.
        TpaCommands.register(dispatcher)
        NoticeCommands.register(dispatcher)
        AppCommands.register(dispatcher)
        dispatcher.register(
            class_2170.method_9247("apsbed")
                .requires { ApsPermissions.check(it, ApsPhoneConfig.data.permissions.bed) }
                .executes { runBed(it) },
        )
        dispatcher.register(
            class_2170.method_9247("apsspawn")
                .requires { ApsPermissions.check(it, ApsPhoneConfig.data.permissions.spawn) }
                .executes { runSpawn(it) },
        )
    }

    private fun runBed(context: CommandContext<class_2168>): Int {
        val player = playerOf(context) ?: return 0
        val config = ApsPhoneConfig.data
        if (!config.bed.enabled) return disabled(context)
        if (!PhoneGate.allow(player)) return 0
        // The command result is 1 only when request reports true. The resolver runs inside
        // request, so a resolver's null result reaches this line as that call's outcome.
        return if (TeleportService.request(player, "bed", config.bed, ::resolveBed, config.messages.teleportedToBed)) 1 else 0
    }

    private fun runSpawn(context: CommandContext<class_2168>): Int {
        val player = playerOf(context) ?: return 0
        val config = ApsPhoneConfig.data
        if (!config.spawn.enabled) return disabled(context)
        if (!PhoneGate.allow(player)) return 0
        return if (TeleportService.request(player, "spawn", config.spawn, ::resolveSpawn, config.messages.teleportedToSpawn)) 1 else 0
    }

    /**
     * Sends noRespawnPoint and returns null when the stored position or its world is missing. It
     * does the same when the block there is neither in tag field_16443 nor block field_23152 with
     * property field_23153 above zero.
     */
    fun resolveBed(player: class_3222): Destination? {
        val messages = ApsPhoneConfig.data.messages
        val server = player.field_13995
        val spawnPos = player.method_26280()
        val world = if (spawnPos != null && server != null) server.method_3847(player.method_26281()) else null
        if (spawnPos == null || world == null) {
            TeleportService.send(player, messages.noRespawnPoint, class_124.field_1061)
            return null
        }
        val state = world.method_8320(spawnPos)
        val validBed = state.method_26164(class_3481.field_16443)
        val validAnchor = state.method_27852(class_2246.field_23152) && state.method_11654(class_4969.field_23153) > 0
        if (!validBed && !validAnchor) {
            TeleportService.send(player, messages.noRespawnPoint, class_124.field_1061)
            return null
        }
        // The target sits centred on the block and 0.6 above its base. For example, spawnPos (10,
        // 64, -3) gives (10.5, 64.6, -2.5).
        val target = class_243(spawnPos.method_10263() + 0.5, spawnPos.method_10264() + 0.6, spawnPos.method_10260() + 0.5)
        // Takes its angle from method_30631 and passes false as a fifth argument, which
        // resolveSpawn leaves at the constructor's default.
        return Destination(world, target, player.method_30631(), 0f, false)
    }

    fun resolveSpawn(player: class_3222): Destination? {
        // Returns null without telling the player when field_13995 is null.
        val server = player.field_13995 ?: return null
        val world = server.method_30002()
        val target = class_243.method_24955(world.method_43126())
        return Destination(world, target, world.method_43127(), 0f)
    }

    /**
     * Sends the players-only message itself, so callers can just return 0 on null.
     */
    private fun playerOf(context: CommandContext<class_2168>): class_3222? {
        val player = context.source.method_44023()
        if (player == null) context.source.method_9213(class_2561.method_43470("Only players can use this command."))
        return player
    }

    private fun disabled(context: CommandContext<class_2168>): Int {
        context.source.method_9213(class_2561.method_43471("message.apsphone.disabled"))
        return 0
    }
}
