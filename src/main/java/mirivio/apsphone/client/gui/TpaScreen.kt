/*
 * Lets the player choose another player from a server-supplied list and sends a teleport request,
 * optionally in the "bring them here" direction when allowHere permits it. A search box filters
 * players into visible, and a scroll offset picks which five rows of visible are drawn and
 * clickable. Drawing and click handling derive row positions from the same constants, scroll value
 * and visible list. Clicking a row sends one TpaRequestPayload with that entry's UUID and the
 * chosen direction, then closes the screen. The direction tabs are drawn and hit-tested only when
 * allowHere is true.
 */
package mirivio.apsphone.client.gui

import mirivio.apsphone.network.TpaOpenPayload
import mirivio.apsphone.network.TpaRequestPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Pick a player to request a teleport with. */
class TpaScreen(
    private val players: List<TpaOpenPayload.Entry>,
    private val allowHere: Boolean,
) : class_437(class_2561.method_43471("gui.apsphone.tpa.title")) {

    private lateinit var searchField: class_342
    private var left = 0
    private var top = 0
    /**
     * Index into visible of the first row shown. refilter and the scroll handler keep it between 0
     * and visible.size - ROWS, or at 0 when everything fits.
     */
    private var scroll = 0

    /** false = ask to go to them, true = bring them here. Only honoured when [allowHere] is set. */
    private var here = false

    /** [players] filtered through the search box — what the list actually shows. */
    private var visible: List<TpaOpenPayload.Entry> = players

    override fun method_25426() {
        left = (field_22789 - PANEL_W) / 2
        top = (field_22790 - PANEL_H) / 2

        searchField = class_342(
            field_22793, left + SEARCH_X + 5, top + SEARCH_Y + 4,
            SEARCH_W - 10, SEARCH_H - 6,
            class_2561.method_43473(),
        ).apply {
            method_1858(false)
            // The query is capped at 32 characters, and every edit re-runs the filter immediately.
            method_1880(32)
            method_1863 { query -> refilter(query) }
        }
        method_37063(searchField)
        refilter(searchField.method_1882()) // a re-init, as on resize, leaves the new field empty
        method_48265(searchField) // typing filters from the moment the screen opens
    }

    /**
     * Matching is a case-insensitive substring test on the trimmed query, so "ste" matches both
     * "Steve" and "ESTER". A query of only spaces shows every player.
     */
    private fun refilter(query: String) {
        val needle = query.trim()
        visible = if (needle.isEmpty()) players
        else players.filter { it.name.contains(needle, ignoreCase = true) }
        // Resetting to the top keeps scroll valid when the filtered list becomes shorter than the
        // old offset.
        scroll = 0
    }

    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25420(graphics, mouseX, mouseY, partialTick)
        graphics.method_25290(PANEL, left, top, 0f, 0f, PANEL_W, PANEL_H, PANEL_W, PANEL_H)
        graphics.method_27534(field_22793, field_22785, left + PANEL_W / 2, top + 8, 0xFFFFFF)

        if (allowHere) {
            drawTab(graphics, left + TAB_TO_X, top + TAB_Y, active = !here, "gui.apsphone.tpa.tab_to")
            drawTab(graphics, left + TAB_HERE_X, top + TAB_Y, active = here, "gui.apsphone.tpa.tab_here")
        }

        graphics.method_25290(
            SEARCH, left + SEARCH_X, top + SEARCH_Y,
            0f, 0f, SEARCH_W, SEARCH_H, SEARCH_W, SEARCH_H,
        )
        // The hint is drawn at the text field's own inset only while the field is empty, so it
        // disappears as soon as the player types.
        if (searchField.method_1882().isEmpty()) {
            graphics.method_51439(
                field_22793, class_2561.method_43471("gui.apsphone.tpa.search"),
                left + SEARCH_X + 5, top + SEARCH_Y + 4, 0x7F95A8, false,
            )
        }

        if (visible.isEmpty()) {
            graphics.method_27534(
                field_22793, class_2561.method_43471("gui.apsphone.tpa.empty"),
                left + PANEL_W / 2, top + LIST_Y + 40, 0xA9BCCB,
            )
            // Returning here skips both the rows and the scrollbar when nobody matches or the list
            // is empty.
            return
        }

        for (i in 0 until ROWS) {
            val index = scroll + i
            // Stops early on the last page, where fewer than ROWS entries remain after scroll.
            if (index >= visible.size) break
            val entry = visible[index]
            val rx = left + LIST_X
            val ry = top + LIST_Y + i * ROW_STEP
            val hovered = mouseX in rx until (rx + ROW_W) && mouseY in ry until (ry + ROW_H)

            graphics.method_25290(
                if (hovered) ROW_HOVER else ROW,
                rx, ry, 0f, 0f, ROW_W, ROW_H, ROW_W, ROW_H,
            )
            drawHead(graphics, entry, rx + 4, ry + 3)
            // The name sits right of the 12-pixel head. It is centred vertically in the 18-pixel
            // row using an 8-pixel line height, which gives an offset of 5.
            graphics.method_51439(
                field_22793, class_2561.method_43470(entry.name), rx + 22, ry + (ROW_H - 8) / 2, 0xFFFFFF, false,
            )
        }

        if (visible.size > ROWS) {
            val trackX = left + SCROLL_X
            val trackY = top + LIST_Y
            // The track spans five rows minus the trailing gap after the last one: 20 × 5 − 2 = 98
            // pixels.
            val trackH = ROW_STEP * ROWS - (ROW_STEP - ROW_H)
            graphics.method_25294(trackX, trackY, trackX + 4, trackY + trackH, 0x40FFFFFF)
            val max = visible.size - ROWS
            // The knob is sized by the fraction of entries shown, with a 10-pixel minimum, and
            // moves linearly with scroll. max is at least 1 in this branch, so the division is
            // never by zero. With 8 entries, max is 3 and the knob is 98 × 5 / 8 = 61 pixels, so
            // at scroll 3 it sits 37 pixels down, flush with the track bottom.
            val knob = (trackH * ROWS / visible.size).coerceAtLeast(10)
            val knobY = trackY + (trackH - knob) * scroll / max
            graphics.method_25294(trackX, knobY, trackX + 4, knobY + knob, 0xCCFFFFFF.toInt())
        }
    }

    private fun drawTab(graphics: class_332, x: Int, y: Int, active: Boolean, labelKey: String) {
        graphics.method_25290(
            if (active) TAB_ACTIVE else TAB,
            x, y, 0f, 0f, TAB_W, TAB_H, TAB_W, TAB_H,
        )
        graphics.method_27534(
            field_22793, class_2561.method_43471(labelKey), x + TAB_W / 2, y + 4, 0xFFFFFF,
        )
    }

    private fun drawHead(graphics: class_332, entry: TpaOpenPayload.Entry, x: Int, y: Int) {
        // The skin comes from the client's player-list entry for the UUID. A player without one
        // gets no head, but the name is still drawn.
        val skin = field_22787?.method_1562()?.method_2871(entry.uuid)?.method_52810() ?: return
        // Face first, then the hat layer over it.
        val texture = skin.comp_1626()
        // Each layer samples an 8×8 region of the 64×64 skin texture, the face at (8, 8) and the
        // hat at (40, 8), scaled up to 12×12.
        graphics.method_25293(texture, x, y, 12, 12, 8f, 8f, 8, 8, 64, 64)
        graphics.method_25293(texture, x, y, 12, 12, 40f, 8f, 8, 8, 64, 64)
    }

    private fun inside(mouseX: Double, mouseY: Double, x: Int, y: Int, w: Int, h: Int): Boolean =
        mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // A tab click only switches direction and consumes the click. Tab clicks are ignored
        // entirely when allowHere is false.
        if (allowHere && inside(mouseX, mouseY, left + TAB_TO_X, top + TAB_Y, TAB_W, TAB_H)) { here = false; return true }
        if (allowHere && inside(mouseX, mouseY, left + TAB_HERE_X, top + TAB_Y, TAB_W, TAB_H)) { here = true; return true }
        for (i in 0 until ROWS) {
            val index = scroll + i
            if (index >= visible.size) break
            // Row hit-testing uses the same positions as drawing, so a click maps to the entry
            // shown under the cursor at the current scroll.
            if (inside(mouseX, mouseY, left + LIST_X, top + LIST_Y + i * ROW_STEP, ROW_W, ROW_H)) {
                // here is ANDed with allowHere again, so the request asks to bring the target only
                // when allowHere permits it.
                ClientPlayNetworking.send(TpaRequestPayload(visible[index].uuid, here && allowHere))
                method_25419()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(
        mouseX: Double,
        mouseY: Double,
        horizontalAmount: Double,
        verticalAmount: Double,
    ): Boolean {
        // When all entries fit, max is 0 and scrolling has no effect.
        val max = (visible.size - ROWS).coerceAtLeast(0)
        // One row per scroll event, whatever its magnitude.
        scroll = (scroll - Math.signum(verticalAmount).toInt()).coerceIn(0, max)
        // Every scroll event is consumed, even when the offset did not change.
        return true
    }

    /**
     * The game keeps running while the picker is open.
     */
    override fun method_25421(): Boolean = false

    companion object {
        private fun tex(name: String): class_2960 =
            class_2960.method_60655("apsphone", "textures/gui/tpa/$name.png")

        private val PANEL = tex("panel")
        private val SEARCH = tex("search")
        private val ROW = tex("row")
        private val ROW_HOVER = tex("row_hover")
        private val TAB = tex("tab")
        private val TAB_ACTIVE = tex("tab_active")

        /**
         * Layout constants are offsets from the panel's top-left corner. The scrollbar at x 174
         * sits 4 pixels right of the rows (14 + 156), and the list ends at y 68 + 98 = 166, inside
         * the 180-pixel panel.
         */
        private const val PANEL_W = 184
        private const val PANEL_H = 180
        private const val TAB_W = 80
        private const val TAB_H = 16
        private const val TAB_Y = 22
        /**
         * The two 80-pixel tabs sit at x 10 and x 94, leaving a 4-pixel gap between them.
         */
        private const val TAB_TO_X = 10
        private const val TAB_HERE_X = 94
        private const val SEARCH_X = 14
        private const val SEARCH_Y = 44
        private const val SEARCH_W = 156
        private const val SEARCH_H = 16
        private const val LIST_X = 14
        private const val LIST_Y = 68
        private const val ROW_W = 156
        private const val ROW_H = 18
        private const val ROW_STEP = 20
        private const val ROWS = 5
        private const val SCROLL_X = 174
    }
}
