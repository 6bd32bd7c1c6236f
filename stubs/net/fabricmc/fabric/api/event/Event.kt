/* STAND-IN, not Fabric API: an event holding its listeners; the stand-in game fires them. */
package net.fabricmc.fabric.api.event

class Event<T> {
    val listeners = mutableListOf<T>()

    fun register(listener: T) { listeners += listener }
}
