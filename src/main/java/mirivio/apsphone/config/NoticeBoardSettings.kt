/*
 * Notice board defaults: enabled, a title, an image byte limit and starter entries.
 */
package mirivio.apsphone.config

data class NoticeBoardSettings(
    var enabled: Boolean = true,
    var title: String = "Notice Board",
    var maxImageBytes: Int = 800_000,
    var entries: MutableList<NoticeEntry> = mutableListOf<NoticeEntry>().apply {
        /**
         * Seeds six placeholders, for example entry 3 is labelled Notice 3 with image
         * notice_3.png.
         */
        for (i in 1..6) this.add(NoticeEntry(label = "Notice $i", image = "notice_$i.png"))
    }
)
