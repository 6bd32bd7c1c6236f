/*
 * STAND-IN, not the game's code: worlds of blocks, block states, the blocks, tag and property
 * that APS Phone names, with only the members it and the stand-in host call. A world is flat:
 * stone below y 64 and air from there up, unless the host sets another block.
 */
package net.minecraft

open class class_1937(private val key: class_5321<class_1937>) {
    fun method_27983(): class_5321<class_1937> = key

    companion object {
        @JvmField val field_25179 = class_5321<class_1937>(class_2960("minecraft", "overworld"))
        @JvmField val field_25180 = class_5321<class_1937>(class_2960("minecraft", "the_nether"))
    }
}

class class_3218(key: class_5321<class_1937>) : class_1937(key) {
    private val blocks = HashMap<class_2338, class_2680>()
    var spawnPos = class_2338(0, 64, 0)

    fun method_8320(pos: class_2338): class_2680 =
        blocks[pos] ?: (if (pos.y < 64) class_2246.STONE else class_2246.field_10124).method_9564()

    /** Host: places a block. */
    fun setBlock(pos: class_2338, state: class_2680) { blocks[pos] = state }

    fun method_31607() = -64
    fun method_31600() = 320
    fun method_43126() = spawnPos
    fun method_43127() = 0f
}

class class_6862(val id: class_2960)

class class_2758(val name: String)

enum class class_2350 { field_11036 }

/** A block: whether it has a collision shape, a full top face, a fluid, and its tags. */
class class_2248(
    val name: String,
    val collides: Boolean,
    val fullTop: Boolean,
    val fluid: Boolean = false,
    val tags: Set<class_6862> = emptySet(),
    val properties: Map<class_2758, Int> = emptyMap(),
) {
    fun method_9564() = class_2680(this, properties)

    override fun toString() = name
}

class class_265(private val empty: Boolean) {
    fun method_1110() = empty
}

class class_3610(private val empty: Boolean) {
    fun method_15769() = empty
}

class class_2680(val block: class_2248, private val values: Map<class_2758, Int>) {
    fun method_26204() = block
    fun method_26206(world: class_3218, pos: class_2338, direction: class_2350) = block.fullTop
    fun method_26220(world: class_3218, pos: class_2338) = class_265(!block.collides)
    fun method_26227() = class_3610(!block.fluid)
    fun method_26164(tag: class_6862) = tag in block.tags
    fun method_27852(other: class_2248) = block == other
    fun method_11654(property: class_2758): Int =
        values[property] ?: throw IllegalArgumentException("$block has no property ${property.name}")

    /** Host: the same block with one property changed. */
    fun with(property: class_2758, value: Int) = class_2680(block, values + (property to value))
}

object class_3481 {
    @JvmField val field_16443 = class_6862(class_2960("minecraft", "beds"))
}

object class_4969 {
    @JvmField val field_23153 = class_2758("charges")
}

object class_2246 {
    @JvmField val field_10124 = class_2248("air", collides = false, fullTop = false)
    @JvmField val STONE = class_2248("stone", collides = true, fullTop = true)
    @JvmField val RED_BED = class_2248("red_bed", collides = true, fullTop = false, tags = setOf(class_3481.field_16443))
    @JvmField val field_23152 = class_2248("respawn_anchor", true, true, properties = mapOf(class_4969.field_23153 to 0))
    @JvmField val field_10092 = class_2248("magma_block", collides = true, fullTop = true)
    @JvmField val field_10029 = class_2248("cactus", collides = true, fullTop = false)
    @JvmField val field_17350 = class_2248("campfire", collides = true, fullTop = false)
    @JvmField val field_23860 = class_2248("soul_campfire", collides = true, fullTop = false)
    @JvmField val field_10036 = class_2248("fire", collides = false, fullTop = false)
    @JvmField val field_22089 = class_2248("soul_fire", collides = false, fullTop = false)
    @JvmField val field_10164 = class_2248("lava", collides = false, fullTop = false, fluid = true)
    @JvmField val field_27879 = class_2248("powder_snow", collides = false, fullTop = false)
    @JvmField val field_10343 = class_2248("cobweb", collides = false, fullTop = false)
}
