/*
 * Registers the mod's custom payload types for both directions and installs server handlers for
 * the two client-to-server payloads. Each handler checks the sending player's permission from the
 * loaded config before passing the payload's fields to the TPA or notice board manager.
 * registerCommon needs to run before these payloads are sent or received, because their codecs
 * come from these registrations.
 */
package mirivio.apsphone.network

import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.noticeboard.NoticeBoardManager
import mirivio.apsphone.permission.ApsPermissions
import mirivio.apsphone.tpa.TpaManager
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking

/** Payload kayitlari ve C2S alicilari. */
object ApsNetworking {

    fun registerCommon() {
        PayloadTypeRegistry.playS2C().register(TpaOpenPayload.ID, TpaOpenPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(TpaRequestPayload.ID, TpaRequestPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(NoticeBoardOpenPayload.ID, NoticeBoardOpenPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(NoticeImagePayload.ID, NoticeImagePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(NoticeImageRequestPayload.ID, NoticeImageRequestPayload.CODEC)

        // Istek: yetki kontrolunden sonra manager'a iletilir.
        ServerPlayNetworking.registerGlobalReceiver(TpaRequestPayload.ID) { payload, context ->
            val player = context.player()
            // A player without the permission is ignored: nothing is sent back and the manager is
            // never called.
            if (!ApsPermissions.check(player.method_5671(), ApsPhoneConfig.data.permissions.tpa)) return@registerGlobalReceiver
            TpaManager.send(player, payload.target, payload.here)
        }
        ServerPlayNetworking.registerGlobalReceiver(NoticeImageRequestPayload.ID) { payload, context ->
            val player = context.player()
            // Image requests are gated by the notice board permission, not the TPA one.
            if (!ApsPermissions.check(player.method_5671(), ApsPhoneConfig.data.permissions.noticeBoard)) return@registerGlobalReceiver
            NoticeBoardManager.sendImage(player, payload.hash)
        }
    }
}
