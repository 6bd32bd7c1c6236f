/*
 * Carries a notice board title and its entries from server to client, each entry being three
 * strings. The codec ties write and read together, so both must agree on field order.
 */
package mirivio.apsphone.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** S2C: ilan panosunu acar. Her giris {etiket, aciklama, gorsel hash}tir. */
data class NoticeBoardOpenPayload(
    val title: String,
    val entries: List<Entry>
) : class_8710 {
    data class Entry(val label: String, val description: String, val hash: String)

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    /**
     * Wire order is title, entry count, then label, description and hash for each entry; read
     * depends on exactly this order.
     */
    fun write(b: class_2540) {
        b.method_10814(title)
        b.method_10804(entries.size)
        for (e in entries) { b.method_10814(e.label); b.method_10814(e.description); b.method_10814(e.hash) }
    }

    companion object {
        val ID: class_8710.class_9154<NoticeBoardOpenPayload> =
            class_8710.class_9154(class_2960.method_60655("apsphone", "notice_open"))

        val CODEC: class_9139<class_9129, NoticeBoardOpenPayload> = class_9139.method_56438(
            { p, buf -> p.write(buf) },
            { buf -> read(buf) }
        )

        /**
         * An empty entry list writes a count of zero and reads back as an empty list.
         */
        fun read(b: class_2540): NoticeBoardOpenPayload = NoticeBoardOpenPayload(
            b.method_19772(),
            (0 until b.method_10816()).map { Entry(b.method_19772(), b.method_19772(), b.method_19772()) }
        )
    }
}
