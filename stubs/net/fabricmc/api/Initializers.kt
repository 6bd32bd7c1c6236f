/* STAND-IN, not the real loader (refused by the registry): the entrypoint types the host calls. */
package net.fabricmc.api

fun interface ModInitializer {
    fun onInitialize()
}

fun interface ClientModInitializer {
    fun onInitializeClient()
}
