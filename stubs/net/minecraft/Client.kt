/*
 * STAND-IN, not the game's client: the client singleton with its current screen, textures,
 * images, a fixed-width text renderer, screens, a text field and a draw context that records its
 * calls instead of rendering. Only the members APS Phone and the stand-in host call.
 */
package net.minecraft

import com.mojang.authlib.GameProfile
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import javax.imageio.ImageIO

class class_310 private constructor() {
    /** The open screen, or null in game. */
    @JvmField var field_1755: class_437? = null
    @JvmField val field_1772 = class_327()
    /**
     * The screen size is fixed here, while the game's follows the scaled window size.
     */
    val width = 400
    val height = 260
    private val textures = class_1060()

    fun method_1507(screen: class_437?) {
        field_1755 = screen
        screen?.method_25423(this, width, height)
    }

    fun method_1531() = textures

    fun method_1562(): class_634? = ClientPlayNetworking.connection?.let { class_634(it) }

    companion object {
        private val instance = class_310()

        fun method_1551() = instance
    }
}

class class_1060 {
    val textures = HashMap<class_2960, class_1044>()

    fun method_4616(id: class_2960, texture: class_1044) { textures[id] = texture }
    fun method_4615(id: class_2960) { textures.remove(id) }
}

/** The client's connection: its player list mirrors the server's. */
class class_634(private val player: class_3222) {
    fun method_2871(id: UUID): class_640? =
        player.field_13995?.method_3760()?.method_14602(id)?.let { class_640(it.method_7334()) }
}

class class_640(val profile: GameProfile) {
    /**
     * Always gives the wide default skin, whereas the game gives the player's own skin or a
     * default picked from the UUID.
     */
    fun method_52810() = class_8685(class_2960("minecraft", "textures/entity/player/wide/steve.png"))
}

class class_8685(private val texture: class_2960) {
    fun comp_1626() = texture
}

/** A decoded image. */
class class_1011(private val width: Int, private val height: Int) {
    fun method_4307() = width
    fun method_4323() = height

    companion object {
        fun method_4309(stream: InputStream): class_1011 {
            val image = ImageIO.read(stream) ?: throw IOException("Not an image")
            return class_1011(image.width, image.height)
        }
    }
}

open class class_1044

class class_1043(val image: class_1011) : class_1044()

/** Every character is 6 pixels wide. */
class class_327 {
    fun method_27523(text: String, width: Int): String = text.take(width / 6)

    fun method_1728(text: class_2561, width: Int): List<class_5481> {
        val lines = mutableListOf<String>()
        for (word in text.getString().split(' ')) {
            val last = lines.lastOrNull()
            // Splits only on spaces and keeps a word wider than the width whole on its own line;
            // the game also breaks over-long words and honours line breaks.
            if (last != null && (last.length + 1 + word.length) * 6 <= width) lines[lines.size - 1] = "$last $word" else lines += word
        }
        return lines.map(::class_5481)
    }
}

class class_5481(val text: String)

interface class_364 {
    fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean = false
    fun method_25400(chr: Char, modifiers: Int): Boolean = false
    fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}
}

open class class_437(@JvmField protected val field_22785: class_2561) : class_364 {
    @JvmField protected var field_22787: class_310? = null
    @JvmField protected var field_22789 = 0
    @JvmField protected var field_22790 = 0
    @JvmField protected var field_22793 = class_327()
    private val children = mutableListOf<class_364>()
    private var focused: class_364? = null

    fun method_25423(client: class_310, width: Int, height: Int) {
        field_22787 = client
        field_22793 = client.field_1772
        field_22789 = width
        field_22790 = height
        children.clear()
        method_25426()
    }

    protected open fun method_25426() {}

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        children.forEach { it.method_25394(context, mouseX, mouseY, delta) }
    }

    open fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        context.calls += "background"
    }

    /**
     * A click never moves focus here; the game's screens focus the child that handled the click,
     * so only method_48265 sets focus in this stub.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int) =
        children.any { it.method_25402(mouseX, mouseY, button) }

    open fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double) = false

    override fun method_25400(chr: Char, modifiers: Int) = focused?.method_25400(chr, modifiers) ?: false

    open fun method_25419() {
        field_22787?.method_1507(null)
    }

    open fun method_25421() = true

    protected fun <T : class_364> method_37063(child: T): T = child.also { children += it }

    protected fun method_48265(child: class_364?) { focused = child }
}

class class_342(
    private val textRenderer: class_327, private val x: Int, private val y: Int,
    width: Int, height: Int, message: class_2561,
) : class_364 {
    private var text = ""
    private var maxLength = 32
    private var listener: ((String) -> Unit)? = null

    /**
     * The flag is ignored; the game's field uses it to decide whether to draw its border and
     * backdrop.
     */
    fun method_1858(drawsBackground: Boolean) {}
    fun method_1880(max: Int) { maxLength = max }
    fun method_1863(listener: (String) -> Unit) { this.listener = listener }
    fun method_1882() = text

    /**
     * Takes any character, even when unfocused, while the game's field also drops characters that
     * are not allowed in chat.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (text.length >= maxLength) return false
        text += chr
        listener?.invoke(text)
        return true
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (text.isNotEmpty()) context.method_51439(textRenderer, class_2561.method_43470(text), x, y, 0xFFFFFF, false)
    }
}

/**
 * Records each draw as a line: "text <string>" or "texture <id>", and "missing <id>" for a texture
 * that is neither registered nor shipped under assets/.
 */
class class_332 {
    val calls = mutableListOf<String>()

    private fun texture(id: class_2960) {
        calls += "texture $id"
        val shipped = id.namespace == "minecraft" || javaClass.classLoader.getResource("assets/${id.namespace}/${id.path}") != null
        if (!shipped && id !in class_310.method_1551().method_1531().textures) calls += "missing $id"
    }

    fun method_27534(renderer: class_327, text: class_2561, x: Int, y: Int, color: Int) { calls += "text ${text.getString()}" }

    fun method_51439(renderer: class_327, text: class_2561, x: Int, y: Int, color: Int, shadow: Boolean): Int {
        calls += "text ${text.getString()}"
        return x + text.getString().length * 6
    }

    fun method_51430(renderer: class_327, text: class_5481, x: Int, y: Int, color: Int, shadow: Boolean): Int {
        calls += "text ${text.text}"
        return x + text.text.length * 6
    }

    fun method_25290(id: class_2960, x: Int, y: Int, u: Float, v: Float, width: Int, height: Int, texW: Int, texH: Int) = texture(id)

    fun method_25293(
        id: class_2960, x: Int, y: Int, width: Int, height: Int, u: Float, v: Float,
        regionW: Int, regionH: Int, texW: Int, texH: Int,
    ) = texture(id)

    /**
     * Records nothing, unlike the other draw calls, and fills no rectangle as the game does.
     */
    fun method_25294(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {}
}
