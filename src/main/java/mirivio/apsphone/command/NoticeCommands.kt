/*
 * Adds two more children under the apsphone command: noticeboard and reload. noticeboard needs its
 * permission node, the noticeBoard enabled flag and PhoneGate before NoticeBoardManager.open
 * decides the result. reload needs only its node, checked with ADMIN_LEVEL as the fallback, and
 * never asks for a player.
 */
package mirivio.apsphone.command

import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.noticeboard.NoticeBoardManager
import mirivio.apsphone.permission.ApsPermissions
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.context.CommandContext
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2561

/** The Notice Board UI (`/apsphone noticeboard`) and `/apsphone reload`. */
object NoticeCommands {
    /**
     * Third argument to ApsPermissions.check for reload, unlike the two-argument checks elsewhere.
     */
    private const val ADMIN_LEVEL = 2

    fun register(dispatcher: CommandDispatcher<class_2168>) {
        dispatcher.register(
            class_2170.method_9247("apsphone")
                .then(
                    class_2170.method_9247("noticeboard")
                        .requires { ApsPermissions.check(it, ApsPhoneConfig.data.permissions.noticeBoard) }
                        .executes { open(it) },
                )
                .then(
                    class_2170.method_9247("reload")
                        .requires { ApsPermissions.check(it, ApsPhoneConfig.data.permissions.reload, ADMIN_LEVEL) }
                        .executes { reload(it) },
                ),
        )
    }

    private fun open(context: CommandContext<class_2168>): Int {
        val player = context.source.method_44023() ?: run {
            context.source.method_9213(class_2561.method_43470("Only players can use this command."))
            return 0
        }
        if (!ApsPhoneConfig.data.noticeBoard.enabled) {
            context.source.method_9213(class_2561.method_43471("message.apsphone.disabled"))
            return 0
        }
        // The gate runs after the enabled check, so a disabled board reports "disabled" even
        // outside the phone.
        if (!PhoneGate.allow(player)) return 0
        return if (NoticeBoardManager.open(player)) 1 else 0
    }

    private fun reload(context: CommandContext<class_2168>): Int {
        // There is no player lookup and no PhoneGate call, so any source that passes the
        // permission check can reload.
        NoticeBoardManager.reload()
        // Read after reload returns, so the message comes from whatever ApsPhoneConfig.data holds
        // at that point.
        val message = ApsPhoneConfig.data.messages.configReloaded
        context.source.method_9226({ class_2561.method_43470(message) }, true)
        return 1
    }
}
