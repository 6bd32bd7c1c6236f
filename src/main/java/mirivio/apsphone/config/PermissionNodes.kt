/*
 * Holds editable permission node strings per feature, plus a flag for requiring nodes and an
 * integer fallback level; all fields have defaults, so it can be built with no arguments.
 */
package mirivio.apsphone.config

data class PermissionNodes(
    var tpa: String = "apsphone.tpa",
    var spawn: String = "apsphone.spawn",
    var bed: String = "apsphone.bed",
    var noticeBoard: String = "apsphone.noticeboard",
    var bypassCooldown: String = "apsphone.bypass.cooldown",
    var reload: String = "apsphone.reload",
    var bypassPhoneOnly: String = "apsphone.bypass.phoneonly",
    var hub: String = "apsphone.hub",
    var raids: String = "apsphone.raids",
    var dex: String = "apsphone.dex",
    var requirePermissionNodes: Boolean = false,
    var permissionFallbackLevel: Int = 0
)
