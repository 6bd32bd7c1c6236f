/*
 * Sends the configured notice board to a player's client. open checks that the client can receive
 * the board payload, then builds at most 30 entries, turning each image file name into a content
 * hash through NoticeStore. The client can later ask for an image by hash through sendImage, which
 * answers only for hashes that NoticeStore has already cached. reload re-reads the config and
 * drops all cached images.
 */
package mirivio.apsphone.noticeboard

import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.network.NoticeBoardOpenPayload
import mirivio.apsphone.network.NoticeImagePayload
import mirivio.apsphone.teleport.TeleportService
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_3222

object NoticeBoardManager {
    private const val MAX_ENTRIES = 30

    fun open(player: class_3222): Boolean {
        val config = ApsPhoneConfig.data
        val board = config.noticeBoard
        // If the client cannot receive the payload, the player is warned and false is returned, so
        // the caller knows nothing was sent.
        if (!ServerPlayNetworking.canSend(player, NoticeBoardOpenPayload.ID)) {
            TeleportService.send(player, config.messages.noticeClientMissing, class_124.field_1061)
            return false
        }

        val entries = board.entries.take(MAX_ENTRIES).map { entry ->
            NoticeBoardOpenPayload.Entry(
                entry.label,
                entry.description,
                NoticeStore.hashFor(entry.image, board.maxImageBytes).orEmpty(),
            )
        }
        ServerPlayNetworking.send(player, NoticeBoardOpenPayload(board.title, entries))
        return true
    }

    fun sendImage(player: class_3222, hash: String) {
        // Unknown hashes, such as ones requested after reload cleared the cache, are ignored
        // without a reply.
        val bytes = NoticeStore.bytesFor(hash) ?: return
        ServerPlayNetworking.send(player, NoticeImagePayload(hash, bytes))
    }

    fun reload() {
        ApsPhoneConfig.load()
        // After clearing, the next open re-reads and re-hashes every image file.
        NoticeStore.clear()
        NoticeStore.ensureDirectory()
    }
}
