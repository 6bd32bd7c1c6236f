/*
 * One notice board entry whose label, image and description all default to empty strings.
 */
package mirivio.apsphone.config

data class NoticeEntry(
    var label: String = "",
    var image: String = "",
    var description: String = ""
)
