/*
 * Sends one image's hash and raw bytes to the client, encoded by the codec through write and read.
 */
package mirivio.apsphone.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** S2C: bir gorselin hash'i ve ham baytlari. */
class NoticeImagePayload(
    val hash: String,
    val data: ByteArray
) : class_8710 {

    /**
     * The returned ID links this payload to the codec registered in ApsNetworking.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    fun write(b: class_2540) {
        b.method_10814(hash)
        b.method_10813(data)
    }

    companion object {
        val ID: class_8710.class_9154<NoticeImagePayload> =
            class_8710.class_9154(class_2960.method_60655("apsphone", "notice_image"))

        val CODEC: class_9139<class_9129, NoticeImagePayload> = class_9139.method_56438(
            { p, buf -> p.write(buf) },
            { buf -> read(buf) }
        )

        /**
         * Reads the hash first and then the byte array, mirroring write; changing the order on
         * either side breaks decoding.
         */
        fun read(b: class_2540): NoticeImagePayload = NoticeImagePayload(b.method_19772(), b.method_10795())
    }
}
