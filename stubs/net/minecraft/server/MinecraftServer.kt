/*
 * STAND-IN, not the game's server: an overworld and a nether, a player list, a tick counter and a
 * command manager. The host ticks it, joins players and disconnects them; the matching Fabric
 * events fire as they would on a real server.
 */
package net.minecraft.server

import com.mojang.authlib.GameProfile
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.class_1937
import net.minecraft.class_2170
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3244
import net.minecraft.class_3324
import net.minecraft.class_5321
import java.util.UUID

open class MinecraftServer {
    private val worlds = listOf(class_1937.field_25179, class_1937.field_25180).associateWith { class_3218(it) }
    private val players = class_3324()
    private var ticks = 0
    /** Built last: creating it fires command registration. */
    private val commands = class_2170()

    fun method_3760() = players
    fun method_3780() = ticks
    fun method_30002(): class_3218 = worlds.getValue(class_1937.field_25179)
    fun method_3847(key: class_5321<class_1937>): class_3218? = worlds[key]
    fun method_3734() = commands

    /** Host: runs one server tick. */
    fun tick() {
        ticks++
        ServerTickEvents.END_SERVER_TICK.listeners.forEach { it(this) }
    }

    /** Host: an offline-mode player joins at the world spawn. */
    fun join(name: String, permissionLevel: Int = 0): class_3222 {
        val id = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
        val world = method_30002()
        return class_3222(this, GameProfile(id, name), world).also {
            it.permissionLevel = permissionLevel
            it.pos = class_243.method_24955(world.method_43126())
            players.players += it
        }
    }

    /** Host: the player leaves; DISCONNECT fires while they are still listed. */
    fun disconnect(player: class_3222) {
        ServerPlayConnectionEvents.DISCONNECT.listeners.forEach { it(class_3244(player), this) }
        players.players -= player
    }
}
