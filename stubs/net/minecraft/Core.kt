/*
 * STAND-IN, not the game's code: identifiers, payload ids, packet buffers and stream codecs that
 * really encode and decode, vectors, block positions and registry keys, with only the members
 * APS Phone and the stand-in host call.
 */
package net.minecraft

import java.util.UUID

data class class_2960(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
    }
}

/** A custom payload; its id names the codec it travels with. */
interface class_8710 {
    fun method_56479(): class_9154<out class_8710>

    data class class_9154<T : class_8710>(val id: class_2960)
}

/** A growable byte buffer read from the front: var-ints, UTF-8 strings, byte arrays, UUIDs. */
open class class_2540(bytes: ByteArray = ByteArray(0)) {
    private var data = bytes.copyOf(maxOf(16, bytes.size))
    private var writeIndex = bytes.size
    private var readIndex = 0

    /** The written bytes not read yet. */
    fun readableBytes(): Int = writeIndex - readIndex

    private fun readByte(): Int {
        if (readableBytes() <= 0) throw IndexOutOfBoundsException("No bytes left to read")
        return data[readIndex++].toInt() and 0xFF
    }

    private val out = object {
        fun write(b: Int) {
            if (writeIndex == data.size) data = data.copyOf(data.size * 2)
            data[writeIndex++] = b.toByte()
        }

        fun write(bytes: ByteArray) = bytes.forEach { write(it.toInt()) }
    }

    fun method_10804(value: Int): class_2540 = apply {
        var v = value
        while (v and 0x7F.inv() != 0) { out.write((v and 0x7F) or 0x80); v = v ushr 7 }
        out.write(v)
    }

    fun method_10816(): Int {
        var result = 0
        for (shift in 0 until 35 step 7) {
            val b = readByte()
            result = result or ((b and 0x7F) shl shift)
            if (b and 0x80 == 0) return result
        }
        throw IllegalStateException("VarInt too big")
    }

    fun method_10813(bytes: ByteArray): class_2540 = apply { method_10804(bytes.size); out.write(bytes) }

    fun method_10795(): ByteArray {
        val size = method_10816()
        if (size < 0 || size > readableBytes()) throw IllegalStateException("Byte array of $size bytes does not fit")
        return ByteArray(size) { readByte().toByte() }
    }

    fun method_10814(text: String): class_2540 = method_10813(text.toByteArray(Charsets.UTF_8))

    fun method_19772(): String = String(method_10795(), Charsets.UTF_8)

    fun method_10797(uuid: UUID): class_2540 = apply {
        for (bits in longArrayOf(uuid.mostSignificantBits, uuid.leastSignificantBits)) {
            for (i in 7 downTo 0) out.write((bits ushr (i * 8)).toInt() and 0xFF)
        }
    }

    fun method_10790(): UUID {
        fun long(): Long = (0 until 8).fold(0L) { acc, _ -> (acc shl 8) or readByte().toLong() }
        return UUID(long(), long())
    }

    fun method_52964(value: Boolean): class_2540 = apply { out.write(if (value) 1 else 0) }

    fun readBoolean(): Boolean = readByte() != 0
}

/** The buffer play payloads are written to. */
class class_9129(bytes: ByteArray = ByteArray(0)) : class_2540(bytes)

/** Writes values of V to buffers of B and reads them back. */
interface class_9139<B, V> {
    fun decode(buf: B): V
    fun encode(buf: B, value: V)

    companion object {
        fun <B, V> method_56438(encoder: (V, B) -> Unit, decoder: (B) -> V): class_9139<B, V> = object : class_9139<B, V> {
            override fun decode(buf: B): V = decoder(buf)
            override fun encode(buf: B, value: V) = encoder(value, buf)
        }
    }
}

data class class_243(@JvmField val field_1352: Double, @JvmField val field_1351: Double, @JvmField val field_1350: Double) {
    /** Squared distance. */
    fun method_1025(other: class_243): Double {
        val dx = field_1352 - other.field_1352
        val dy = field_1351 - other.field_1351
        val dz = field_1350 - other.field_1350
        return dx * dx + dy * dy + dz * dz
    }

    companion object {
        /** The centre of the block's bottom face. */
        fun method_24955(pos: class_2338) = class_243(pos.x + 0.5, pos.y.toDouble(), pos.z + 0.5)
    }
}

data class class_2338(val x: Int, val y: Int, val z: Int) {
    fun method_10263() = x
    fun method_10264() = y
    fun method_10260() = z
    fun method_10086(dy: Int) = class_2338(x, y + dy, z)
    fun method_10084() = method_10086(1)
    fun method_10074() = method_10086(-1)

    companion object {
        fun method_49638(pos: class_243) =
            class_2338(Math.floor(pos.field_1352).toInt(), Math.floor(pos.field_1351).toInt(), Math.floor(pos.field_1350).toInt())
    }
}

/** A registry key, such as a dimension's. */
data class class_5321<T>(val id: class_2960)
