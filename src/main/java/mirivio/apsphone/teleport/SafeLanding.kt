/*
 * Scans vertically around a target for a block position where that cell and the one from
 * method_10084 both pass isFree and the ground cell below passes the face check, then returns the
 * target moved to that height, or unchanged if none qualifies.
 */
package mirivio.apsphone.teleport

import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_3218

/** Finds a non-suffocating feet position near a target so the player never materialises in a wall. */
object SafeLanding {

    /**
     * With 48 steps the offsets run from -23 to +24 around the target block.
     */
    private const val SEARCH_STEPS = 48

    fun find(world: class_3218, target: class_243): class_243 {
        val base = class_2338.method_49638(target)
        for (dy in 0 until SEARCH_STEPS) {
            // Alternates 0, +1, -1, +2, -2, ... around the target height
            val y = if (dy % 2 == 0) -(dy / 2) else (dy + 1) / 2
            val feet = base.method_10086(y)
            // Candidates at or below method_31607, or within two of method_31600, are skipped so
            // the head and ground probes stay inside that range.
            if (feet.method_10264() <= world.method_31607() || feet.method_10264() >= world.method_31600() - 2) continue
            if (isSafe(world, feet)) {
                // Offset zero returns the original vector so its exact Y survives; any other hit
                // keeps X and Z but snaps Y to the integer block height.
                return if (y == 0) target else class_243(target.field_1352, feet.method_10264().toDouble(), target.field_1350)
            }
        }
        // If every candidate fails, the unmodified target is used.
        return target
    }

    private fun isSafe(world: class_3218, feet: class_2338): Boolean {
        val head = feet.method_10084()
        val ground = feet.method_10074()
        if (!isFree(world, feet) || !isFree(world, head)) return false
        val below = world.method_8320(ground)
        if (!below.method_26206(world, ground, class_2350.field_11036)) return false
        val block = below.method_26204()
        return block != class_2246.field_10092 && block != class_2246.field_10029 &&
            block != class_2246.field_17350 && block != class_2246.field_23860
    }

    private fun isFree(world: class_3218, pos: class_2338): Boolean {
        val state = world.method_8320(pos)
        if (!state.method_26220(world, pos).method_1110()) return false
        if (!state.method_26227().method_15769()) return false
        val block = state.method_26204()
        return block != class_2246.field_10036 && block != class_2246.field_22089 && block != class_2246.field_10164 &&
            block != class_2246.field_27879 && block != class_2246.field_10343
    }
}
