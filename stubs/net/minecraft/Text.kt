/*
 * STAND-IN, not the game's code: texts, styles, click and hover events and formatting colours,
 * with only the members APS Phone calls. Translatable texts resolve through the en_us.json files
 * of the loaded mods, so getString gives what a player would read.
 */
package net.minecraft

import com.google.gson.JsonParser
import net.fabricmc.loader.api.FabricLoader

enum class class_124 { field_1061, field_1054, field_1060, field_1080 }

interface class_2561 {
    fun getString(): String

    companion object {
        fun method_43470(text: String): class_5250 = class_5250(text, false)
        fun method_43471(key: String): class_5250 = class_5250(key, true)
        fun method_43473(): class_5250 = class_5250("", false)
    }
}

class class_5250(val content: String, val translatable: Boolean) : class_2561 {
    var style: class_2583 = class_2583()
        private set
    val siblings = mutableListOf<class_2561>()

    fun method_27692(color: class_124): class_5250 = apply { style = style.method_10977(color) }
    fun method_10852(sibling: class_2561): class_5250 = apply { siblings += sibling }
    fun method_27694(styler: (class_2583) -> class_2583): class_5250 = apply { style = styler(style) }

    override fun getString(): String =
        (if (translatable) Language.translate(content) else content) + siblings.joinToString("") { it.getString() }

    override fun toString(): String = getString()
}

data class class_2583(
    val color: class_124? = null,
    val bold: Boolean = false,
    val clickEvent: class_2558? = null,
    val hoverEvent: class_2568? = null,
) {
    fun method_10977(color: class_124) = copy(color = color)
    fun method_10982(bold: Boolean) = copy(bold = bold)
    fun method_10958(event: class_2558) = copy(clickEvent = event)
    fun method_10949(event: class_2568) = copy(hoverEvent = event)
}

class class_2558(val action: class_2559, val value: String) {
    enum class class_2559 { field_11750 }
}

class class_2568(val action: class_5247, val value: Any) {
    class class_5247 {
        companion object {
            @JvmField val field_24342 = class_5247()
        }
    }
}

/** The en_us translations of every loaded mod, read once on first use. */
private object Language {
    private val entries: Map<String, String> by lazy {
        FabricLoader.getInstance().loadedMods.flatMap { mod ->
            val stream = javaClass.classLoader.getResourceAsStream("assets/$mod/lang/en_us.json") ?: return@flatMap emptyList()
            stream.reader().use { JsonParser.parseReader(it).asJsonObject.entrySet().map { (k, v) -> k to v.asString } }
        }.toMap()
    }

    fun translate(key: String): String = entries[key] ?: key
}
