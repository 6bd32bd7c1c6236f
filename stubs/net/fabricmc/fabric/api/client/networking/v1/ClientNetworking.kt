/*
 * STAND-IN, not Fabric API: the client side of play networking for the one stand-in client,
 * whose connection is a player on the stand-in server, and the client disconnect event.
 */
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.api.event.Event
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.class_634
import net.minecraft.class_8710

object ClientPlayNetworking {
    class Context(private val client: class_310) {
        fun client() = client
    }

    /** The server player this client plays as, or null while it is not connected. */
    var connection: class_3222? = null
    val receivers = HashMap<class_8710.class_9154<*>, (class_8710, Context) -> Unit>()
    /** Every payload the client received, in order. */
    val received = mutableListOf<class_8710>()

    fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: (T, Context) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        receivers[type] = handler as (class_8710, Context) -> Unit
    }

    fun receive(payload: class_8710) {
        received += payload
        receivers[payload.method_56479()]?.invoke(payload, Context(class_310.method_1551()))
    }

    fun send(payload: class_8710) {
        val player = checkNotNull(connection) { "The client is not connected" }
        val arrived = PayloadTypeRegistry.playC2S().transmit(payload)
        ServerPlayNetworking.receivers[arrived.method_56479()]?.invoke(arrived, ServerPlayNetworking.Context(player))
    }
}

object ClientPlayConnectionEvents {
    @JvmField val DISCONNECT = Event<(class_634, class_310) -> Unit>()
}
