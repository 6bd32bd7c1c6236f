/*
 * Keeps one in-memory list of teleport requests between online players and carries each request
 * through its life. send checks config, cooldown and limits, stores a request, then messages the
 * target with clickable accept and decline commands. accept or decline removes the request, and
 * accept queues the teleport through TeleportService. register must be called once so the periodic
 * expiry check and the disconnect cleanup run; both also prune the list and notify the remaining
 * player. Every method that needs config reads ApsPhoneConfig.data at call time, so config changes
 * apply on the next call.
 */
package mirivio.apsphone.tpa

import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.network.TpaOpenPayload
import mirivio.apsphone.permission.ApsPermissions
import mirivio.apsphone.teleport.Destination
import mirivio.apsphone.teleport.TeleportService
import mirivio.apsphone.config.TeleportSettings
import java.util.UUID
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_3222
import net.minecraft.class_5250
import net.minecraft.server.MinecraftServer

/**
 * TPA request system: a request queue, expiry ticks, disconnect cleanup, and click buttons that
 * run `/apstpa accept` and `/apstpa decline` for the sender.
 */
object TpaManager {
    /**
     * SEND_KEY is the cooldown key charged to the sender when a request is stored, while
     * TELEPORT_KEY is handed to TeleportService.request for the teleport itself, so the two are
     * tracked apart.
     */
    private const val SEND_KEY = "tpa-send"
    private const val TELEPORT_KEY = "tpa"
    /**
     * Passed to ApsPermissions.check alongside the bypass permission node; its effect is decided
     * there.
     */
    private const val BYPASS_FALLBACK_LEVEL = 2

    /**
     * Names are copied at send time, so messages and find's name match still work after the other
     * player leaves.
     */
    private data class Request(
        val sender: UUID,
        val senderName: String,
        val target: UUID,
        val targetName: String,
        val here: Boolean,
        val createdAt: Long,
    )

    /**
     * Insertion order matters, because find with no name takes the last matching entry, which is
     * the newest request to that target. Entries leave only through send, accept, decline, expire
     * or dropFor.
     */
    private val pending = mutableListOf<Request>()

    fun register() {
        /**
         * expire runs only when method_3780() is a multiple of 20, so a request can outlive its
         * timeout by up to that gap.
         */
        ServerTickEvents.END_SERVER_TICK.register { server ->
            if (server.method_3780() % 20 == 0) expire(server)
        }
        /**
         * Clears requests where the leaving player is on either side, so none point at an absent
         * player.
         */
        ServerPlayConnectionEvents.DISCONNECT.register { handler, server ->
            dropFor(handler.field_14140, server)
        }
    }

    /** Opens the client-side picker, or returns false if it can't be sent to the player. */
    fun openPicker(player: class_3222): Boolean {
        val config = ApsPhoneConfig.data
        // Without a server reference the player list can't be read, so the picker is refused
        // without a message.
        if (player.field_13995 == null) return false
        // When canSend is false the client has no handler for the payload, so the player gets the
        // clientMissing text instead.
        if (!ServerPlayNetworking.canSend(player, TpaOpenPayload.ID)) {
            TeleportService.send(player, config.messages.clientMissing, class_124.field_1061)
            return false
        }
        // Every online player except the caller is listed by id and profile name, and the
        // allowTpaHere flag travels with the list.
        val entries = player.field_13995!!.method_3760().method_14571()
            .filter { it.method_5667() != player.method_5667() }
            .map { TpaOpenPayload.Entry(it.method_5667(), it.method_7334().name) }
        ServerPlayNetworking.send(player, TpaOpenPayload(entries, config.tpa.allowTpaHere))
        return true
    }

    fun send(sender: class_3222, targetId: UUID, here: Boolean): Boolean {
        val config = ApsPhoneConfig.data
        val tpa = config.tpa
        val messages = config.messages

        // The empty message makes fail show the generic disabled translation.
        if (!tpa.enabled) return fail(sender, "")
        if (here && !tpa.allowTpaHere) return fail(sender, messages.hereDisabled)
        val server = sender.field_13995 ?: return false
        val target = server.method_3760().method_14602(targetId) ?: return fail(sender, messages.targetOffline)
        if (target.method_5667() == sender.method_5667()) return fail(sender, messages.requestSelf)

        // Players who pass the bypass check skip the cooldown entirely; others are refused while
        // remainingCooldown is above zero.
        val bypass = ApsPermissions.check(sender.method_5671(), config.permissions.bypassCooldown, BYPASS_FALLBACK_LEVEL)
        if (!bypass) {
            val remaining = TeleportService.remainingCooldown(sender.method_5667(), SEND_KEY, tpa.cooldownSeconds)
            if (remaining > 0) return fail(sender, TeleportService.format(messages.cooldownActive, remaining))
        }
        // Re-sending to the same target replaces the old request instead of stacking up.
        pending.removeIf { it.sender == sender.method_5667() && it.target == target.method_5667() }
        // The limit is checked after the same-target removal, so re-sending to an existing target
        // never hits it. For example, with a max of 3 and requests out to A, B and C, a new one to
        // D fails but a repeat to A replaces the old one. A max of 0 or less turns the limit off.
        if (tpa.maxPendingPerPlayer > 0 && pending.count { it.sender == sender.method_5667() } >= tpa.maxPendingPerPlayer) {
            return fail(sender, messages.tooManyRequests)
        }

        val senderName = sender.method_7334().name
        val targetName = target.method_7334().name
        pending.add(Request(sender.method_5667(), senderName, target.method_5667(), targetName, here, System.currentTimeMillis()))
        // The cooldown is charged only after every check has passed and the request is stored.
        TeleportService.markUsed(sender.method_5667(), SEND_KEY)
        TeleportService.send(sender, TeleportService.format(messages.requestSent, targetName), class_124.field_1060)

        // The button commands carry senderName, which find later matches case-insensitively.
        val template = if (here) messages.requestReceivedHere else messages.requestReceived
        val line = class_2561.method_43470(TeleportService.format(template, senderName)).method_27692(class_124.field_1054)
            .method_10852(class_2561.method_43470(" "))
            .method_10852(button(messages.acceptButton, messages.acceptHover, class_124.field_1060, "/apstpa accept $senderName"))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(button(messages.declineButton, messages.declineHover, class_124.field_1061, "/apstpa decline $senderName"))
        target.method_7353(line, false)
        return true
    }

    fun accept(target: class_3222, senderName: String?): Boolean {
        val config = ApsPhoneConfig.data
        val tpa = config.tpa
        val messages = config.messages

        // The request is removed before the sender lookup, so an accept whose sender has gone
        // offline still uses up the request.
        val request = find(target, senderName) ?: return fail(target, messages.noPendingRequest)
        pending.remove(request)
        val server = target.field_13995 ?: return false
        val sender = server.method_3760().method_14602(request.sender) ?: return fail(target, messages.targetOffline)

        // `here` teleports the *receiver* to the *sender*; plain tpa is the reverse.
        val mover = if (request.here) target else sender
        val destination = if (request.here) sender else target
        // When allowCrossDimension is off, any mismatch between the values
        // method_37908().method_27983() gives for the two players fails the accept.
        if (!tpa.allowCrossDimension && mover.method_37908().method_27983() != destination.method_37908().method_27983()) {
            return fail(target, messages.crossDimensionDisabled)
        }

        val settings = TeleportSettings(
            true,
            tpa.safeLandingCheck,
            0,   // Cooldown was already charged to the sender when the request left.
            tpa.warmupSeconds,
            tpa.cancelWarmupOnMove,
            tpa.cancelWarmupOnDamage,
        )
        // Only the id is captured, and resolve looks the player up again when TeleportService
        // calls it. The destination is therefore that player's position at that moment, or null if
        // they are gone.
        val destinationId = destination.method_5667()
        val queued = TeleportService.request(
            mover, TELEPORT_KEY, settings,
            { player -> resolve(player, destinationId) },
            messages.teleportComplete,
        )
        // If TeleportService refuses to queue, no acceptance messages go out, and the request is
        // already gone from the list.
        if (!queued) return false
        TeleportService.send(target, messages.requestAccepted, class_124.field_1060)
        TeleportService.send(
            sender,
            TeleportService.format(messages.requestAcceptedSender, request.targetName),
            class_124.field_1060,
        )
        return true
    }

    fun decline(target: class_3222, senderName: String?): Boolean {
        val messages = ApsPhoneConfig.data.messages
        val request = find(target, senderName) ?: return fail(target, messages.noPendingRequest)
        pending.remove(request)
        TeleportService.send(target, messages.requestDeclined, class_124.field_1054)
        // The sender is told only if still found online; the decline succeeds either way.
        target.field_13995?.method_3760()?.method_14602(request.sender)?.let {
            TeleportService.send(
                it,
                TeleportService.format(messages.requestDeclinedSender, request.targetName),
                class_124.field_1061,
            )
        }
        return true
    }

    /** Names of the players with a pending request to [target]. */
    fun pendingSenderNames(target: class_3222?): List<String> {
        if (target == null) return emptyList()
        // Names come out in insertion order, oldest request first.
        return pending.filter { it.target == target.method_5667() }.map { it.senderName }
    }

    private fun resolve(mover: class_3222, destinationId: UUID): Destination? {
        val destination = mover.field_13995?.method_3760()?.method_14602(destinationId) ?: return null
        return Destination(destination.method_51469(), destination.method_19538(), destination.method_36454(), destination.method_36455())
    }

    private fun find(target: class_3222, senderName: String?): Request? {
        // For example, with requests to T from Ann and then Bob, accept with no name picks Bob,
        // while accept "ann" picks Ann.
        val mine = pending.filter { it.target == target.method_5667() }
        return if (senderName == null) {
            mine.lastOrNull()
        } else {
            mine.firstOrNull { it.senderName.equals(senderName, ignoreCase = true) }
        }
    }

    private fun expire(server: MinecraftServer) {
        val timeoutMs = ApsPhoneConfig.data.tpa.requestTimeoutSeconds * 1000L
        // A timeout of zero or less disables expiry.
        if (timeoutMs <= 0 || pending.isEmpty()) return
        val now = System.currentTimeMillis()
        val messages = ApsPhoneConfig.data.messages
        pending.removeAll { request ->
            val expired = now - request.createdAt >= timeoutMs
            if (expired) {
                server.method_3760().method_14602(request.sender)?.let {
                    TeleportService.send(it, TeleportService.format(messages.requestExpired, request.targetName), class_124.field_1080)
                }
            }
            expired
        }
    }

    private fun dropFor(player: class_3222, server: MinecraftServer) {
        val id = player.method_5667()
        val name = player.method_7334().name
        val messages = ApsPhoneConfig.data.messages
        pending.removeAll { request ->
            val involved = request.sender == id || request.target == id
            if (involved) {
                // The remaining player is told the leaver's name.
                val other = if (request.sender == id) request.target else request.sender
                server.method_3760().method_14602(other)?.let {
                    TeleportService.send(it, TeleportService.format(messages.requestCancelledDisconnect, name), class_124.field_1080)
                }
            }
            involved
        }
    }

    /** Sends [message] in red, or the generic "disabled" text when it is empty, and returns false. */
    private fun fail(player: class_3222, message: String): Boolean {
        val text = if (message.isEmpty()) {
            class_2561.method_43471("message.apsphone.disabled")
        } else {
            class_2561.method_43470(message)
        }
        player.method_7353(text.method_27692(class_124.field_1061), false)
        return false
    }

    /**
     * Builds one styled segment that runs command on click and shows hover on mouse-over. Because
     * the command already holds the sender name, the target doesn't have to type it.
     */
    private fun button(label: String, hover: String, color: class_124, command: String): class_5250 =
        class_2561.method_43470(label).method_27694 { style ->
            style.method_10977(color)
                .method_10982(true)
                .method_10958(class_2558(class_2558.class_2559.field_11750, command))
                .method_10949(class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hover)))
        }
}
