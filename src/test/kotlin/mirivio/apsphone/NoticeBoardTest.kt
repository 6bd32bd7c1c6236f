/*
 * Tests how the notice board turns config entries into a NoticeBoardOpenPayload and serves their
 * images. PNG files in the notices folder under the config directory are hashed, and each valid
 * file's hash goes into its entry. The client then receives each image in a NoticeImagePayload and
 * registers it as a texture. png() and hash() build the expected files and hashes; board() and
 * images() read what the client side has received so far.
 */
package mirivio.apsphone

import mirivio.apsphone.config.NoticeEntry
import mirivio.apsphone.network.NoticeBoardOpenPayload
import mirivio.apsphone.network.NoticeImagePayload
import mirivio.apsphone.network.NoticeImageRequestPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2960
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.StandInHost
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Random
import javax.imageio.ImageIO

class NoticeBoardTest {
    private val notices = TestHost.configDir.resolve("apsphone").resolve("notices")

    /**
     * Fills a size×size RGB image with pixels from a seeded Random, so a given seed repeats the
     * same pixels. png(64, 2) holds 12288 bytes of noise before compression, far above the
     * 2000-byte limit set below. png(4, 1) holds only 48.
     */
    private fun png(size: Int, seed: Long): ByteArray {
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val random = Random(seed)
        for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, random.nextInt())
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /**
     * The first 16 hex characters of the SHA-1 digest, in the form the board payload carries.
     */
    private fun hash(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }.take(16)

    /**
     * Each open adds another payload, so the latest one reflects the current config.
     */
    private fun board() = ClientPlayNetworking.received.filterIsInstance<NoticeBoardOpenPayload>().last()

    private fun images() = ClientPlayNetworking.received.filterIsInstance<NoticeImagePayload>()

    @Test
    fun `the board hashes the PNGs in its folder, skips the rest, and the client fetches each image once`() {
        TestHost.fresh {
            noticeBoard.maxImageBytes = 2000
            // One entry per case: a valid small PNG, a text file named .png, a PNG over
            // maxImageBytes, a path leaving the folder through "..", and a missing file.
            noticeBoard.entries = mutableListOf(
                NoticeEntry("Small", "small.png", "A small notice"),
                NoticeEntry("Text", "text.png"),
                NoticeEntry("Big", "big.png"),
                NoticeEntry("Outside", "../outside.png"),
                NoticeEntry("Gone", "gone.png"),
            )
        }
        val small = png(4, 1)
        Files.createDirectories(notices)
        Files.write(notices.resolve("small.png"), small)
        Files.writeString(notices.resolve("text.png"), "not an image")
        Files.write(notices.resolve("big.png"), png(64, 2))
        Files.write(notices.resolve("../outside.png"), small)
        val ann = TestHost.join("Ann")
        ann.run("apsphone noticeboard")
        // Until StandInHost.connect, Ann has no client mod, so she gets a chat hint instead of the
        // payload.
        assertEquals("Install the APS Phone client mod to view the notice board.", ann.lastMessage())

        StandInHost.connect(ann)
        ann.run("apsphone noticeboard")
        assertEquals("Notice Board", board().title)
        // Only Small keeps its description and gets a hash. The other four are sent with an empty
        // description and hash, and their images are never served.
        assertEquals(
            listOf(NoticeBoardOpenPayload.Entry("Small", "A small notice", hash(small))) +
                listOf("Text", "Big", "Outside", "Gone").map { NoticeBoardOpenPayload.Entry(it, "", "") },
            board().entries,
        )
        // The client requested the one hash it had no texture for and registered it under
        // apsphone:notice/<hash>.
        assertEquals(listOf(hash(small)), images().map { it.hash })
        assertArrayEquals(small, images()[0].data)
        assertTrue(class_2960("apsphone", "notice/${hash(small)}") in class_310.method_1551().method_1531().textures)

        // Opening the board again brings no second image, since the client already has the
        // texture.
        ann.run("apsphone noticeboard")
        assertEquals(1, images().size)
        // A further image request sent from the client adds no image payload either.
        ClientPlayNetworking.send(NoticeImageRequestPayload("0000000000000000"))
        assertEquals(1, images().size)
    }

    @Test
    fun `reload re-reads the config and drops the image cache`() {
        TestHost.fresh { noticeBoard.entries = mutableListOf(NoticeEntry("One", "one.png")) }
        val first = png(2, 3)
        Files.createDirectories(notices)
        Files.write(notices.resolve("one.png"), first)
        val admin = TestHost.join("Admin", level = 2)
        val ann = TestHost.join("Ann")
        StandInHost.connect(ann)
        ann.run("apsphone noticeboard")
        ann.run("apsphone reload")
        // Ann at level 0 does not see reload.
        assertTrue(ann.lastMessage().startsWith("Unknown"))

        val file = TestHost.configDir.resolve("apsphone.json")
        // Changes the title by plain string replacement. This relies on the saved JSON writing the
        // pair exactly as "title": "Notice Board". one.png is also replaced with a different
        // image.
        Files.writeString(file, Files.readString(file).replace("\"title\": \"Notice Board\"", "\"title\": \"News\""))
        Files.write(notices.resolve("one.png"), png(3, 4))
        admin.run("apsphone reload")
        assertEquals("APS Phone configuration reloaded.", admin.lastMessage())
        // After reload the old hash is no longer served. Asking for the first image brings no
        // payload, so images() still holds only the one from before.
        ClientPlayNetworking.send(NoticeImageRequestPayload(hash(first)))
        assertEquals(1, images().size)

        ann.run("apsphone noticeboard")
        assertEquals("News", board().title)
        // The new hash shows the file was read again rather than served from the dropped cache.
        assertEquals(hash(png(3, 4)), board().entries.single().hash)
    }
}
