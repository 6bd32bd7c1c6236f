package mirivio.apsphone.teleport

import net.minecraft.class_243
import net.minecraft.class_3218

/** A resolved teleport destination handed to the teleport service. */
data class Destination(val world: class_3218, val pos: class_243, val yaw: Float, val pitch: Float, val safe: Boolean = true)
