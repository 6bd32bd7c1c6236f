/*
 * Tests /apsspawn and /apsbed: where each puts the player, the cooldown and its bypass node, the
 * warm-up counted in server ticks, safe landing out of solid blocks, and the respawn-point checks
 * for beds and anchors. Tests that place blocks in the shared overworld reset them in a finally
 * block, so other tests find the spawn area as before.
 */
package mirivio.apsphone

import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_4969
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TeleportTest {
    private val server get() = TestHost.server
    private val overworld get() = server.method_30002()
    /**
     * The expected landing spot at world spawn: the centre of block 0,0 in x and z, at y 64.
     */
    private val spawn = class_243(0.5, 64.0, 0.5)

    @Test
    fun `apsspawn teleports to the world spawn, then waits out its cooldown unless bypassed`() {
        TestHost.fresh { spawn.cooldownSeconds = 30 }
        val ann = TestHost.join("Ann")
        ann.pos = class_243(50.0, 64.0, 50.0)
        // field_6017 is set to 7 before the teleport; the assertion below expects it back at 0
        // afterwards.
        ann.field_6017 = 7f
        ann.run("apsspawn")
        assertEquals(spawn, ann.pos)
        assertEquals(0f, ann.field_6017)
        assertEquals("Teleported to spawn.", ann.lastMessage())
        ann.pos = class_243(50.0, 64.0, 50.0)
        ann.run("apsspawn")
        // Within 30 seconds the second call is refused and the player stays where she was.
        assertEquals("You must wait 30 seconds before using this again.", ann.lastMessage())
        assertEquals(class_243(50.0, 64.0, 50.0), ann.pos)
        TestHost.grant(ann, "apsphone.bypass.cooldown")
        // The bypass node skips the cooldown, and the teleport goes through at once.
        ann.run("apsspawn")
        assertEquals(spawn, ann.pos)
    }

    @Test
    fun `a warm-up teleports after its ticks, and moving or damage cancels it`() {
        TestHost.fresh { spawn.warmupSeconds = 1 }
        val ann = TestHost.join("Ann")
        val start = class_243(30.0, 64.0, 30.0)
        ann.pos = start
        ann.run("apsspawn")
        // A one-second warm-up is 20 server ticks.
        assertEquals("Teleporting in 1 seconds. Do not move.", ann.lastMessage())
        // A move of 0.1 on x and z does not cancel the warm-up. After 19 ticks she is still there,
        // and the 20th tick teleports her.
        ann.pos = class_243(30.1, 64.0, 30.1)
        repeat(19) { server.tick() }
        assertEquals(class_243(30.1, 64.0, 30.1), ann.pos)
        server.tick()
        assertEquals(spawn, ann.pos)

        ann.pos = start
        ann.run("apsspawn")
        // A full block's move cancels on the next tick.
        ann.pos = class_243(31.0, 64.0, 30.0)
        server.tick()
        assertEquals("Teleport cancelled.", ann.lastMessage())
        ann.pos = start
        ann.run("apsspawn")
        // Dropping health to 19 counts as damage. The warm-up is cancelled, and after 20 ticks the
        // position is unchanged.
        ann.health = 19f
        repeat(20) { server.tick() }
        assertEquals("Teleport cancelled.", ann.lastMessage())
        assertEquals(start, ann.pos)
    }

    @Test
    fun `safe landing lifts the player out of a wall unless it is off`() {
        TestHost.fresh()
        val ann = TestHost.join("Ann")
        // With stone at y 64 and 65 on the spawn block, safe landing lifts Ann to y 66, the first
        // free space above.
        overworld.setBlock(class_2338(0, 64, 0), class_2246.STONE.method_9564())
        overworld.setBlock(class_2338(0, 65, 0), class_2246.STONE.method_9564())
        try {
            ann.run("apsspawn")
            assertEquals(class_243(0.5, 66.0, 0.5), ann.pos)
            // With safeLanding off, Bob lands at the raw spawn position, inside the stone.
            TestHost.fresh { spawn.safeLanding = false }
            val bob = TestHost.join("Bob")
            bob.pos = class_243(9.0, 64.0, 9.0)
            bob.run("apsspawn")
            assertEquals(spawn, bob.pos)
        } finally {
            // Both blocks are reset to field_10124's default state, so later tests do not land in
            // stone.
            overworld.setBlock(class_2338(0, 64, 0), class_2246.field_10124.method_9564())
            overworld.setBlock(class_2338(0, 65, 0), class_2246.field_10124.method_9564())
        }
    }

    @Test
    fun `apsbed needs a bed or a charged anchor at the respawn point`() {
        TestHost.fresh()
        val ann = TestHost.join("Ann")
        // No saved point, a point with no block, and an uncharged field_23152 block all give the
        // same refusal.
        ann.run("apsbed")
        assertEquals("You do not have a saved respawn point.", ann.lastMessage())
        val nether = server.method_3847(class_1937.field_25180)!!
        val point = class_2338(10, 64, -3)
        ann.spawnPoint = point
        ann.spawnDimension = class_1937.field_25180
        ann.spawnAngle = 90f
        ann.run("apsbed")
        assertEquals("You do not have a saved respawn point.", ann.lastMessage())
        nether.setBlock(point, class_2246.field_23152.method_9564())
        ann.run("apsbed")
        assertEquals("You do not have a saved respawn point.", ann.lastMessage())

        // Setting the field_23153 property to 1 makes the block at the respawn point usable.
        nether.setBlock(point, class_2246.field_23152.method_9564().with(class_4969.field_23153, 1))
        ann.run("apsbed")
        assertEquals("Teleported to your bed.", ann.lastMessage())
        // She lands at the block's x and z centre, 0.6 above y 64. The saved angle 90 comes back
        // from method_36454, and the dimension is the saved one.
        assertEquals(class_243(10.5, 64.6, -2.5), ann.pos)
        assertEquals(class_1937.field_25180, ann.method_37908().method_27983())
        assertEquals(90f, ann.method_36454())

        // After switching the saved dimension to field_25179 and placing a bed at the same
        // coordinates, she lands on the same spot in that dimension.
        ann.spawnDimension = class_1937.field_25179
        overworld.setBlock(point, class_2246.RED_BED.method_9564())
        ann.pos = spawn
        ann.run("apsbed")
        assertEquals(class_243(10.5, 64.6, -2.5), ann.pos)
        assertEquals(class_1937.field_25179, ann.method_37908().method_27983())
    }
}
