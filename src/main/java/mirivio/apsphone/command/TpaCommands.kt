/*
 * Builds the /apstpa command tree and turns each branch into a call on TpaManager, returning 1
 * when the manager reports success and 0 otherwise. Every branch first passes the permission check
 * on the root node. The bare command, to and here also need PhoneGate.allow, and the bare command
 * needs tpa enabled in the config as well. Accept and decline take an optional sender name,
 * suggested from the caller's pending senders, and pass null when it is left out. A source that is
 * not a player gets an error message and 0 from every handler.
 */
package mirivio.apsphone.command

import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.permission.ApsPermissions
import mirivio.apsphone.tpa.TpaManager
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2172
import net.minecraft.class_2186
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Registrazione dei comandi `/apstpa ...`. Tutti sono gated dal permesso `tpa` della config.
 */
object TpaCommands {

    /**
     * Registers one root literal with routes for bare use, to, here, accept and decline; to and
     * here differ only in the here flag given to request.
     */
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        dispatcher.register(
            class_2170.method_9247("apstpa")
                .requires { ApsPermissions.check(it, ApsPhoneConfig.data.permissions.tpa) }
                .executes { open(it) }
                .then(
                    class_2170.method_9247("to").then(
                        class_2170.method_9244("player", class_2186.method_9305())
                            .executes { request(it, here = false) }
                    )
                )
                .then(
                    class_2170.method_9247("here").then(
                        class_2170.method_9244("player", class_2186.method_9305())
                            .executes { request(it, here = true) }
                    )
                )
                .then(
                    class_2170.method_9247("accept")
                        .executes { answer(it, null, accept = true) }
                        .then(
                            class_2170.method_9244("player", StringArgumentType.word())
                                .suggests { ctx, builder ->
                                    class_2172.method_9265(
                                        TpaManager.pendingSenderNames(ctx.source.method_44023()),
                                        builder,
                                    )
                                }
                                .executes { answer(it, StringArgumentType.getString(it, "player"), accept = true) }
                        )
                )
                .then(
                    class_2170.method_9247("decline")
                        .executes { answer(it, null, accept = false) }
                        .then(
                            class_2170.method_9244("player", StringArgumentType.word())
                                .suggests { ctx, builder ->
                                    class_2172.method_9265(
                                        TpaManager.pendingSenderNames(ctx.source.method_44023()),
                                        builder,
                                    )
                                }
                                .executes { answer(it, StringArgumentType.getString(it, "player"), accept = false) }
                        )
                )
        )
    }

    /**
     * Checks run in order: player, config switch, PhoneGate, then opening the picker. When tpa is
     * disabled, the source gets the translated disabled message before PhoneGate is asked.
     */
    private fun open(context: CommandContext<class_2168>): Int {
        val player = playerOf(context) ?: return 0
        if (!ApsPhoneConfig.data.tpa.enabled) return disabled(context)
        if (!PhoneGate.allow(player)) return 0
        return if (TpaManager.openPicker(player)) 1 else 0
    }

    /**
     * Reads the target from the player argument and hands its method_5667 value, plus the here
     * flag, to TpaManager.send.
     */
    private fun request(context: CommandContext<class_2168>, here: Boolean): Int {
        val player = playerOf(context) ?: return 0
        if (!PhoneGate.allow(player)) return 0
        val target = class_2186.method_9315(context, "player")
        return if (TpaManager.send(player, target.method_5667(), here)) 1 else 0
    }

    private fun answer(context: CommandContext<class_2168>, name: String?, accept: Boolean): Int {
        val player = playerOf(context) ?: return 0
        // The accept flag picks which manager call runs. Both get the optional name, which is null
        // when no player argument was typed, and their Boolean maps to 1 or 0.
        return if (if (accept) TpaManager.accept(player, name) else TpaManager.decline(player, name)) 1 else 0
    }

    /**
     * Returns the source's player, or null after sending the error, so callers can return 0 with
     * the elvis operator.
     */
    private fun playerOf(context: CommandContext<class_2168>): class_3222? {
        val player = context.source.method_44023()
        if (player == null) context.source.method_9213(class_2561.method_43470("Only players can use this command."))
        return player
    }

    /**
     * Sends the translation key message.apsphone.disabled as the error and yields 0, so open can
     * return it directly.
     */
    private fun disabled(context: CommandContext<class_2168>): Int {
        context.source.method_9213(class_2561.method_43471("message.apsphone.disabled"))
        return 0
    }
}
