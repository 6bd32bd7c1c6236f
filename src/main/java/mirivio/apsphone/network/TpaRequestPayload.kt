/*
 * Carries a target UUID and a here flag as an apsphone payload; write puts the UUID before the
 * flag, and read takes them back in that order.
 */
package mirivio.apsphone.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import java.util.UUID

/** 대상 UUID를 가리키는 텔레포트 요청 (tpahere: here=true) */
data class TpaRequestPayload(val target: UUID, val here: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
    fun write(b: class_2540) { b.method_10797(target); b.method_52964(here) }

    companion object {
        val ID: class_8710.class_9154<TpaRequestPayload> = class_8710.class_9154(class_2960.method_60655("apsphone", "tpa_request"))
        val CODEC: class_9139<class_9129, TpaRequestPayload> = class_9139.method_56438(
            { v, b -> v.write(b) },
            { b -> read(b) }
        )
        /**
         * Argument order matters here: Kotlin evaluates the two reads left to right, which matches
         * the UUID-then-flag layout that write produces.
         */
        fun read(b: class_2540): TpaRequestPayload = TpaRequestPayload(b.method_10790(), b.readBoolean())
    }
}
