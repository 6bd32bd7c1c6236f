/*
 * STAND-IN, not Fabric API: payload codecs per direction, server receivers, connection events,
 * and the server side of play networking. A sent payload is encoded with its registered codec,
 * decoded again, and handed to the one stand-in client when that client is the player's.
 */
package net.fabricmc.fabric.api.networking.v1

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_3222
import net.minecraft.class_3244
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer

class PayloadTypeRegistry private constructor() {
    private val codecs = HashMap<class_8710.class_9154<*>, class_9139<class_9129, *>>()

    fun <T : class_8710> register(id: class_8710.class_9154<T>, codec: class_9139<class_9129, T>) {
        check(codecs.put(id, codec) == null) { "Payload ${id.id} is already registered" }
    }

    /** Writes the payload with its codec and reads it back, as the other side would get it. */
    fun <T : class_8710> transmit(payload: T): T {
        @Suppress("UNCHECKED_CAST")
        val codec = codecs[payload.method_56479()] as? class_9139<class_9129, T>
            ?: throw IllegalStateException("Payload ${payload.method_56479().id} is not registered")
        val buf = class_9129()
        codec.encode(buf, payload)
        val received = codec.decode(buf)
        check(buf.readableBytes() == 0) { "${buf.readableBytes()} bytes left after reading ${payload.method_56479().id}" }
        return received
    }

    companion object {
        private val s2c = PayloadTypeRegistry()
        private val c2s = PayloadTypeRegistry()

        fun playS2C() = s2c
        fun playC2S() = c2s
    }
}

object ServerPlayNetworking {
    class Context(private val player: class_3222) {
        fun player() = player
    }

    val receivers = HashMap<class_8710.class_9154<*>, (class_8710, Context) -> Unit>()

    fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: (T, Context) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        receivers[type] = handler as (class_8710, Context) -> Unit
    }

    fun canSend(player: class_3222, type: class_8710.class_9154<*>) =
        ClientPlayNetworking.connection === player && ClientPlayNetworking.receivers.containsKey(type)

    fun send(player: class_3222, payload: class_8710) {
        check(canSend(player, payload.method_56479())) { "${payload.method_56479().id} cannot be sent to this player" }
        ClientPlayNetworking.receive(PayloadTypeRegistry.playS2C().transmit(payload))
    }
}

object ServerPlayConnectionEvents {
    @JvmField val DISCONNECT = Event<(class_3244, MinecraftServer) -> Unit>()
}
