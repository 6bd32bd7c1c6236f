/* STAND-IN, not Fabric API: fired once when the stand-in server builds its command manager. */
package net.fabricmc.fabric.api.command.v2

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_2168

object CommandRegistrationCallback {
    /** Listeners get the dispatcher, and null for the registry access and environment. */
    @JvmField val EVENT = Event<(CommandDispatcher<class_2168>, Any?, Any?) -> Unit>()
}
