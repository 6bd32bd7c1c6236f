/*
 * Tests startup, config persistence and the network codecs. setUp gives each test a fresh config.
 * The config tests then delete or overwrite apsphone.json and call ApsPhoneConfig.load directly.
 * The last test encodes each payload into a buffer and decodes it back.
 */
package mirivio.apsphone

import com.nbp.cobblemon_smartphone.upgrade.SmartphoneUpgradeRegistry
import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.network.NoticeBoardOpenPayload
import mirivio.apsphone.network.NoticeImagePayload
import mirivio.apsphone.network.NoticeImageRequestPayload
import mirivio.apsphone.network.TpaOpenPayload
import mirivio.apsphone.network.TpaRequestPayload
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.minecraft.class_2960
import net.minecraft.class_9129
import net.minecraft.class_9139
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.UUID

class StartupTest {
    private val file get() = TestHost.configDir.resolve("apsphone.json")

    @BeforeEach
    fun setUp() = TestHost.fresh()

    @Test
    fun `start writes the default config, registers the upgrades and the built-in pack`() {
        // Deleting the file makes load write the defaults. phoneOnlyCommands comes out true there,
        // even though TestHost.fresh saves it as false.
        Files.delete(file)
        ApsPhoneConfig.load()
        val json = Files.readString(file)
        assertTrue(json.contains("\"phoneOnlyCommands\": true"), json)
        assertTrue(json.contains("\"requiredMod\": \"aps_graves\""), json)
        val upgrades = SmartphoneUpgradeRegistry.upgrades
        // The upgrades are registered in this order, each id prefixed with upgrade_aps_. The dex
        // entry's id ends in apsdex.
        assertEquals(
            listOf("tpa", "spawn", "bed", "hub", "notice_board", "raids", "apsdex").map { "upgrade_aps_$it" },
            upgrades.keys.toList(),
        )
        // The hub upgrade carries aps_graves as its required mod, the action id apsphone:hub and
        // the display name Hub.
        val hub = upgrades.getValue("upgrade_aps_hub")
        assertEquals("aps_graves", hub.requiredModId)
        assertEquals("apsphone:hub", hub.actionId)
        assertEquals("Hub", hub.display.getString())
        // The built-in pack is registered under the id apsphone:apsmodern.
        assertTrue(class_2960("apsphone", "apsmodern") in ResourceManagerHelper.packs)
    }

    @Test
    fun `an edited file is read back, missing fields keep defaults and a broken file gives defaults and is kept`() {
        // A partial file changes only the fields it gives. requestTimeoutSeconds and hub.command
        // keep their defaults, and load writes the completed file back to disk.
        Files.writeString(file, """{"tpa": {"cooldownSeconds": 5}, "messages": {"requestSelf": "No."}}""")
        ApsPhoneConfig.load()
        assertEquals(5, ApsPhoneConfig.data.tpa.cooldownSeconds)
        assertEquals(60, ApsPhoneConfig.data.tpa.requestTimeoutSeconds)
        assertEquals("No.", ApsPhoneConfig.data.messages.requestSelf)
        assertEquals("server server-1", ApsPhoneConfig.data.hub.command)
        assertTrue(Files.readString(file).contains("\"requestTimeoutSeconds\": 60"))

        // Unparseable JSON falls back to the defaults, with the tpa cooldown back at 10. The
        // broken text is left on disk, not overwritten.
        Files.writeString(file, "{ not json")
        ApsPhoneConfig.load()
        assertEquals(10, ApsPhoneConfig.data.tpa.cooldownSeconds)
        assertEquals("{ not json", Files.readString(file))
    }

    /**
     * Encodes into a fresh buffer, then decodes, and asserts no bytes are left over. A codec that
     * writes more than it reads therefore fails.
     */
    private fun <T> roundTrip(codec: class_9139<class_9129, T>, value: T): T {
        val buf = class_9129()
        codec.encode(buf, value)
        return codec.decode(buf).also { assertEquals(0, buf.readableBytes()) }
    }

    @Test
    fun `each payload reads back what it wrote`() {
        val open = TpaOpenPayload(listOf(TpaOpenPayload.Entry(UUID.randomUUID(), "Ann"), TpaOpenPayload.Entry(UUID.randomUUID(), "Bob")), false)
        assertEquals(open, roundTrip(TpaOpenPayload.CODEC, open))
        val request = TpaRequestPayload(UUID.randomUUID(), true)
        assertEquals(request, roundTrip(TpaRequestPayload.CODEC, request))
        val board = NoticeBoardOpenPayload("Board", listOf(NoticeBoardOpenPayload.Entry("A", "about A", "0123abcd"), NoticeBoardOpenPayload.Entry("B", "", "")))
        assertEquals(board, roundTrip(NoticeBoardOpenPayload.CODEC, board))
        // An empty title with an empty entry list must survive the round trip too.
        assertEquals(NoticeBoardOpenPayload("", emptyList()), roundTrip(NoticeBoardOpenPayload.CODEC, NoticeBoardOpenPayload("", emptyList())))
        // The byte data is checked with assertArrayEquals, because an array's equals compares
        // references, not contents.
        val image = roundTrip(NoticeImagePayload.CODEC, NoticeImagePayload("ff00", byteArrayOf(-119, 80, 78, 71, 0)))
        assertEquals("ff00", image.hash)
        assertArrayEquals(byteArrayOf(-119, 80, 78, 71, 0), image.data)
        assertEquals(NoticeImageRequestPayload("ff00"), roundTrip(NoticeImageRequestPayload.CODEC, NoticeImageRequestPayload("ff00")))
    }
}
