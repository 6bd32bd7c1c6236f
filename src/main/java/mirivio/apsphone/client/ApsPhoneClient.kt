/*
 * Sets up the client side: it registers the bundled resource pack and answers three server
 * payloads by opening screens or filling the image cache. Opening a notice board asks the server
 * only for images the cache lacks, then shows the screen right away. Image payloads that come in
 * later fill the cache, and the board reads it on every frame. Disconnecting empties the cache, so
 * a new session starts with no textures and no recorded failures.
 */
package mirivio.apsphone.client

import mirivio.apsphone.ApsPhone
import mirivio.apsphone.client.gui.NoticeBoardScreen
import mirivio.apsphone.client.gui.TpaScreen
import mirivio.apsphone.network.NoticeBoardOpenPayload
import mirivio.apsphone.network.NoticeImagePayload
import mirivio.apsphone.network.NoticeImageRequestPayload
import mirivio.apsphone.network.TpaOpenPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.ResourcePackActivationType
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_2960

class ApsPhoneClient : ClientModInitializer {
    override fun onInitializeClient() {
        // 모드에 내장된 APS Modern 리소스팩을 기본 활성 상태로 등록한다.
        FabricLoader.getInstance().getModContainer(ApsPhone.MOD_ID).ifPresent { container ->
            ResourceManagerHelper.registerBuiltinResourcePack(
                class_2960.method_60655(ApsPhone.MOD_ID, "apsmodern"),
                container,
                class_2561.method_43470("APS Modern Phone"),
                ResourcePackActivationType.DEFAULT_ENABLED,
            )
        }
        // The TPA screen gets the player list and the allowHere flag straight from the payload.
        ClientPlayNetworking.registerGlobalReceiver(TpaOpenPayload.ID) { payload, ctx ->
            ctx.client().method_1507(TpaScreen(payload.players, payload.allowHere))
        }
        // Requests go out before the screen opens, and the screen shows a loading text until each
        // NoticeImagePayload arrives.
        ClientPlayNetworking.registerGlobalReceiver(NoticeBoardOpenPayload.ID) { payload, ctx ->
            val hashes = payload.entries.map { it.hash }
            // 아직 받지 않은 이미지만 서버에 요청한다.
            NoticeImageCache.missing(hashes).forEach { hash ->
                ClientPlayNetworking.send(NoticeImageRequestPayload(hash))
            }
            // The board opens even while requests are pending, because thumbnails fill in as the
            // cache receives images.
            ctx.client().method_1507(NoticeBoardScreen(payload.title, payload.entries))
        }
        // A hash already in the cache is ignored by put, so a repeated payload does no harm.
        ClientPlayNetworking.registerGlobalReceiver(NoticeImagePayload.ID) { payload, _ ->
            NoticeImageCache.put(payload.hash, payload.data)
        }
        // Releasing textures here keeps hashes and texture ids from one server carrying over to
        // the next session.
        ClientPlayConnectionEvents.DISCONNECT.register { _, client -> NoticeImageCache.clear(client) }
    }
}
