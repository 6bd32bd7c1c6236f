/* STAND-IN, not the smartphone mod: runs an app's command for the player who tapped it. */
package com.nbp.cobblemon_smartphone.network.handler

import net.minecraft.class_3222

object ExecuteDatapackActionHandler {
    fun handle(player: class_3222, command: String) {
        val server = player.field_13995 ?: return
        server.method_3734().method_44252(player.method_5671(), command)
    }
}
