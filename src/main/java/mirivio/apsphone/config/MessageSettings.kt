/*
 * Holds the player-facing text for teleports, teleport requests, cooldowns, warmups and the notice
 * board as one mutable data class. Every field has an English default, so a no-argument
 * constructor gives a complete set, and named arguments can override any subset. Because the
 * properties are var, code sharing one instance sees any later reassignment.
 */
package mirivio.apsphone.config

/**
 * Several templates use printf-style placeholders. The cooldown and warmup texts expect one
 * integer for %d, and the request texts expect one string for %s, which the wording treats as a
 * player. Under String.format, the warmup text with 5 reads "Teleporting in 5 seconds. Do not
 * move.", while passing a string for %d would throw.
 */
data class MessageSettings(
    var noRespawnPoint: String = "You do not have a saved respawn point.",
    var teleportedToBed: String = "Teleported to your bed.",
    var teleportedToSpawn: String = "Teleported to spawn.",
    var cooldownActive: String = "You must wait %d seconds before using this again.",
    var warmupStarted: String = "Teleporting in %d seconds. Do not move.",
    var warmupCancelled: String = "Teleport cancelled.",
    var requestSent: String = "Teleport request sent to %s.",
    var requestReceived: String = "%s wants to teleport to you.",
    var requestExpired: String = "Your teleport request to %s expired.",
    var requestAccepted: String = "Teleport request accepted.",
    var requestDeclined: String = "Teleport request declined.",
    var noPendingRequest: String = "You have no pending teleport request.",
    var requestReceivedHere: String = "%s wants you to teleport to them.",
    var acceptButton: String = "[Accept]",
    var declineButton: String = "[Decline]",
    var acceptHover: String = "Accept this request",
    var declineHover: String = "Decline this request",
    var requestAcceptedSender: String = "%s accepted your teleport request.",
    var requestDeclinedSender: String = "%s declined your teleport request.",
    var targetOffline: String = "That player is not online.",
    var requestSelf: String = "You cannot send a request to yourself.",
    var tooManyRequests: String = "You have too many pending teleport requests.",
    var hereDisabled: String = "Teleport-here requests are disabled.",
    var crossDimensionDisabled: String = "Cross-dimension teleports are disabled.",
    var requestCancelledDisconnect: String = "%s left, so the teleport request was cancelled.",
    var teleportComplete: String = "Teleport complete.",
    var clientMissing: String = "Install the APS Phone client mod or use /apstpa to <player>.",
    var noticeClientMissing: String = "Install the APS Phone client mod to view the notice board.",
    var configReloaded: String = "APS Phone configuration reloaded.",
    var appUnavailable: String = "This app is not available on this server.",
    var phoneOnly: String = "Use your smartphone to open this app."
)
