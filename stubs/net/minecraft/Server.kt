/*
 * STAND-IN, not the game's code: server players, command sources with permission levels, the
 * player list, the connection handler, the command manager and the player argument, with only
 * the members APS Phone and the stand-in host call.
 */
package net.minecraft

import com.mojang.authlib.GameProfile
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.server.MinecraftServer
import java.util.UUID
import java.util.concurrent.CompletableFuture

class class_3222(@JvmField var field_13995: MinecraftServer?, private val profile: GameProfile, private var world: class_3218) {
    var pos = class_243(0.0, 0.0, 0.0)
    var yaw = 0f
    var pitch = 0f
    var health = 20f
    var permissionLevel = 0
    @JvmField var field_6017 = 0f
    var spawnPoint: class_2338? = null
    var spawnDimension = class_1937.field_25179
    var spawnAngle = 0f
    /** Every chat line the player received. */
    val messages = mutableListOf<class_2561>()

    fun method_5667(): UUID = profile.id
    fun method_7334() = profile
    fun method_5671() = class_2168(field_13995, this, permissionLevel)
    fun method_7353(message: class_2561, overlay: Boolean) { messages += message }
    fun method_5848() {}
    fun method_14251(world: class_3218, x: Double, y: Double, z: Double, yaw: Float, pitch: Float) {
        this.world = world
        pos = class_243(x, y, z)
        this.yaw = yaw
        this.pitch = pitch
    }
    fun method_19538() = pos
    fun method_6032() = health
    fun method_37908(): class_1937 = world
    fun method_51469() = world
    fun method_36454() = yaw
    fun method_36455() = pitch
    fun method_26280() = spawnPoint
    fun method_26281() = spawnDimension
    fun method_30631() = spawnAngle
}

/** Who runs a command: a player or the console, at a permission level. */
class class_2168(val server: MinecraftServer?, private val player: class_3222?, private val level: Int) {
    fun method_9259(required: Int) = level >= required
    fun method_44023() = player
    fun method_9206(level: Int) = class_2168(server, player, level)
    fun method_9213(message: class_2561) = reply(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061))
    /**
     * The broadcastToOps flag is ignored, so other operators never see the feedback as they would
     * in the game.
     */
    fun method_9226(feedback: () -> class_2561, broadcastToOps: Boolean) = reply(feedback())

    private fun reply(message: class_2561) {
        if (player != null) player.method_7353(message, false) else println("[console] ${message.getString()}")
    }
}

class class_3324 {
    val players = mutableListOf<class_3222>()

    fun method_14602(id: UUID) = players.firstOrNull { it.method_5667() == id }
    fun method_14571(): List<class_3222> = players.toList()
}

class class_3244(@JvmField val field_14140: class_3222)

/** The command manager: builds the dispatcher, fires registration, runs typed commands. */
class class_2170 {
    private val dispatcher = CommandDispatcher<class_2168>()

    init {
        CommandRegistrationCallback.EVENT.listeners.forEach { it(dispatcher, null, null) }
    }

    fun method_9235() = dispatcher

    fun method_44252(source: class_2168, command: String) {
        try {
            dispatcher.execute(command.removePrefix("/"), source)
        } catch (e: CommandSyntaxException) {
            source.method_9213(class_2561.method_43470(e.message ?: "Invalid command"))
        }
    }

    companion object {
        fun method_9247(name: String) = LiteralArgumentBuilder.literal<class_2168>(name)
        fun <T> method_9244(name: String, type: ArgumentType<T>) = RequiredArgumentBuilder.argument<class_2168, T>(name, type)
    }
}

object class_2172 {
    fun method_9265(candidates: Iterable<String>, builder: SuggestionsBuilder): CompletableFuture<Suggestions> {
        // Matches only from the start of each candidate; the game's matching also accepts a match
        // after separators such as an underscore.
        candidates.filter { it.startsWith(builder.remaining, ignoreCase = true) }.forEach { builder.suggest(it) }
        return builder.buildFuture()
    }
}

/** A player named by one word; the name is looked up when the command runs. */
class class_2186 private constructor() : ArgumentType<String> {
    override fun parse(token: String) = token

    companion object {
        fun method_9305() = class_2186()

        fun method_9315(context: CommandContext<class_2168>, name: String): class_3222 {
            val playerName = context.getArgument(name, String::class.java)
            return context.source.server?.method_3760()?.method_14571()?.firstOrNull { it.method_7334().name == playerName }
                ?: throw CommandSyntaxException("No player was found")
        }
    }
}
