/*
 * Holds notice-board images on the client as registered textures, keyed by hash, plus a set of
 * hashes whose bytes failed to decode. The client initializer fills it from image payloads and
 * uses it to decide which hashes to request. The board screen looks entries up on every frame, and
 * the disconnect hook empties it.
 */
package mirivio.apsphone.client

import mirivio.apsphone.ApsPhone

import java.io.ByteArrayInputStream

import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310

/** 게시판 이미지를 클라이언트에서 텍스처로 변환해 들고 있는 캐시. */
object NoticeImageCache {
    /**
     * Hash to texture; entries are added only by a successful put and removed only by clear.
     */
    private val loaded = HashMap<String, Loaded>()
    /**
     * Hashes that missing skips, so an image that failed to decode is not requested again until
     * clear.
     */
    private val failed = HashSet<String>()

    /** [get]으로 그릴 수 있는 이미지. */
    class Loaded(
        val id: class_2960,
        val width: Int,
        val height: Int,
    )

    operator fun get(hash: String): Loaded? = loaded[hash]

    fun hasFailed(hash: String): Boolean = hash in failed

    /** [hashes] 중 아직 안 받은(실패 기록도 없는) 해시들. 게시판을 열 때 서버에 요청한다. */
    fun missing(hashes: Collection<String>): List<String> =
        hashes.filter { it.isNotEmpty() && it !in loaded && it !in failed }.distinct()

    /** 받은 바이트를 텍스처로 등록한다. 디코딩에 실패하면 실패 기록에 남긴다. */
    fun put(hash: String, bytes: ByteArray) {
        // A second payload for a loaded hash returns here, so the texture is registered only once.
        if (hash in loaded) return
        try {
            val image = class_1011.method_4309(ByteArrayInputStream(bytes))
            val width = image.method_4307()
            val height = image.method_4323()
            // The texture id comes from the hash, so hash "ab12" becomes apsphone:notice/ab12.
            val id = class_2960.method_60655(ApsPhone.MOD_ID, "notice/$hash")
            class_310.method_1551().method_1531().method_4616(id, class_1043(image))
            // The entry is added only after registration, so get never returns an id that was not
            // registered.
            loaded[hash] = Loaded(id, width, height)
        } catch (e: Exception) {
            ApsPhone.LOGGER.warn("Could not decode notice image {}", hash, e)
            // Any exception during decode or registration lands here, which also makes missing
            // exclude this hash.
            failed += hash
        }
    }

    /** 텍스처를 해제하고 캐시와 실패 기록을 비운다. */
    fun clear(client: class_310) {
        // Each texture is released through the client before the map is emptied, because the ids
        // are lost once the map is cleared.
        loaded.values.forEach { client.method_1531().method_4615(it.id) }
        loaded.clear()
        failed.clear()
    }
}
