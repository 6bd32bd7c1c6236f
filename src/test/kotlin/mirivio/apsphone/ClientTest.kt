/*
 * Drives the client screens through StandInHost. After StandInHost.connect, a player's commands
 * open screens on the client. texts() reads the text lines of the rendered screen. The tests then
 * feed key and mouse input to the open screen at fixed pixel positions and check which screen is
 * open and what chat resulted.
 */
package mirivio.apsphone

import mirivio.apsphone.client.gui.NoticeBoardScreen
import mirivio.apsphone.client.gui.NoticeViewerScreen
import mirivio.apsphone.client.gui.TpaScreen
import mirivio.apsphone.config.NoticeEntry
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.StandInHost

class ClientTest {
    private val client get() = class_310.method_1551()

    /**
     * Keeps only the render entries that begin with "text " and strips that prefix, so assertions
     * compare plain strings.
     */
    private fun texts() = StandInHost.render().filter { it.startsWith("text ") }.map { it.removePrefix("text ") }

    @Test
    fun `the picker filters by typing and a row click sends the request in the chosen direction`() {
        TestHost.fresh { tpa.cooldownSeconds = 0 }
        val ann = TestHost.join("Ann")
        val bob = TestHost.join("Bob")
        val cat = TestHost.join("Cat")
        StandInHost.connect(ann)
        ann.run("apstpa")
        assertTrue(client.field_1755 is TpaScreen)
        assertTrue(texts().containsAll(listOf(name(bob), name(cat))))
        "CA".forEach { client.field_1755!!.method_25400(it, 0) }
        assertEquals(listOf(name(cat)), texts().filter { it == name(bob) || it == name(cat) })
        // The click at (200, 117) lands on the first remaining row. It sends a to-request to Cat
        // and closes the screen.
        client.field_1755!!.method_25402(200.0, 117.0, 0)
        assertNull(client.field_1755)
        assertEquals("${name(ann)} wants to teleport to you. [Accept] [Decline]", cat.lastMessage())

        ann.run("apstpa")
        // The click at (240, 70) switches the direction to here before the row click. With nothing
        // typed, the first row is Bob.
        client.field_1755!!.method_25402(240.0, 70.0, 0)
        client.field_1755!!.method_25402(200.0, 117.0, 0)
        assertEquals("${name(ann)} wants you to teleport to them. [Accept] [Decline]", bob.lastMessage())
    }

    @Test
    fun `a notice card opens the viewer, whose back button returns to the board`() {
        TestHost.fresh { noticeBoard.entries = mutableListOf(NoticeEntry("Rules", "", "Be kind."), NoticeEntry("Events")) }
        val ann = TestHost.join("Ann")
        StandInHost.connect(ann)
        ann.run("apsphone noticeboard")
        val board = client.field_1755
        assertTrue(board is NoticeBoardScreen)
        assertTrue(texts().containsAll(listOf("Notice Board", "Rules", "Events")))
        // The click at (70, 70) hits the first card, Rules, whose body text then shows in the
        // viewer.
        board!!.method_25402(70.0, 70.0, 0)
        assertTrue(client.field_1755 is NoticeViewerScreen)
        assertTrue(texts().containsAll(listOf("Rules", "Be kind.")))
        // The click at (200, 230) is the viewer's back button. It restores the same board instance
        // rather than building a new one.
        client.field_1755!!.method_25402(200.0, 230.0, 0)
        assertSame(board, client.field_1755)
    }
}
