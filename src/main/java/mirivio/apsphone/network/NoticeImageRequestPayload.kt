/*
 * Wraps one hash string as an apsphone payload; CODEC sends encoding through write and decoding
 * through read, so both must handle the single string in the same order.
 */
package mirivio.apsphone.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class NoticeImageRequestPayload(val hash: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
    fun write(b: class_2540) {
        b.method_10814(hash)
    }

    companion object {
        val ID: class_8710.class_9154<NoticeImageRequestPayload> = class_8710.class_9154(class_2960.method_60655("apsphone", "notice_image_request"))
        val CODEC: class_9139<class_9129, NoticeImageRequestPayload> = class_9139.method_56438(
            { v, b -> v.write(b) },
            { b -> read(b) }
        )

        /**
         * Reads back the one string that write emits, so any new field needs a matching change in
         * both methods.
         */
        fun read(b: class_2540): NoticeImageRequestPayload = NoticeImageRequestPayload(b.method_19772())
    }
}
