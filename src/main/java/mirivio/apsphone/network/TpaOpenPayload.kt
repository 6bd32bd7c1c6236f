/*
 * Carries a list of player entries plus an allowHere flag as an apsphone payload. write emits a
 * count, then each entry's UUID and name, then the flag, and read consumes them in exactly that
 * order through CODEC, so the two methods must stay in step.
 */
package mirivio.apsphone.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import java.util.UUID

/** 텔레포트 요청 화면 열기. players=플레이어 목록, allowHere=/tpahere 사용 가능 여부 */
data class TpaOpenPayload(
    val players: List<Entry>,
    val allowHere: Boolean
) : class_8710 {
    data class Entry(val uuid: UUID, val name: String)

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
    fun write(b: class_2540) {
        b.method_10804(players.size); players.forEach {b.method_10797(it.uuid); b.method_10814(it.name) }
        b.method_52964(allowHere)
    }

    companion object {
        val ID: class_8710.class_9154<TpaOpenPayload> = class_8710.class_9154(class_2960.method_60655("apsphone", "tpa_open"))
        val CODEC: class_9139<class_9129, TpaOpenPayload> = class_9139.method_56438(
            { v, b -> v.write(b) },
            { b -> read(b) }
        )
        fun read(b: class_2540): TpaOpenPayload {
            // The count written first sizes the list: for example, 3 means three UUID-name pairs
            // follow before the flag.
            val n = b.method_10816(); val list = ArrayList<Entry>(n)
            repeat(n) {list += Entry(b.method_10790(), b.method_19772())}
            return TpaOpenPayload(list, b.readBoolean())
        }
    }
}
