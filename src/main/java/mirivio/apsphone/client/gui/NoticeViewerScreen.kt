/*
 * Shows one notice-board entry as a centred panel: its label is the title, its description is
 * word-wrapped below, its image is scaled into whatever height is left, and a back button sits at
 * the bottom. Layout is computed when the screen is initialised and reused by both drawing and
 * clicking. The back button's rectangle is worked out separately in each, so the two formulas must
 * stay identical. The image is looked up in NoticeImageCache by the entry's hash, and placeholder
 * text is shown until it is available. Leaving, whether by the button or any other close request,
 * reopens the parent screen.
 */
package mirivio.apsphone.client.gui

import mirivio.apsphone.client.NoticeImageCache
import mirivio.apsphone.network.NoticeBoardOpenPayload
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481

class NoticeViewerScreen(
    private val parent: class_437,
    private val entry: NoticeBoardOpenPayload.Entry,
) : class_437(class_2561.method_43470(entry.label)) {

    private var left = 0
    private var top = 0
    private var panelW = 0
    private var panelH = 0
    private var lines: List<class_5481> = emptyList()

    override fun method_25426() {
        // Panel size follows the window minus a margin but is clamped: a 480×300 window gives a
        // 440×270 panel, while a 180-wide window still gets a 200-wide panel with left at -10.
        panelW = (field_22789 - 40).coerceIn(200, 560)
        panelH = (field_22790 - 30).coerceIn(150, 360)
        left = (field_22789 - panelW) / 2
        top = (field_22790 - panelH) / 2
        // Wrapping uses the panel width minus 12 pixels of padding on each side, matching the x
        // offset where lines are drawn. A blank description gives no lines, so the image starts
        // right under the title.
        lines = if (entry.description.isBlank()) emptyList()
        else field_22793.method_1728(class_2561.method_43470(entry.description), panelW - 24)
    }

    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25420(graphics, mouseX, mouseY, partialTick)
        NineSlice.draw(graphics, PANEL, left, top, panelW, panelH, 24, 5)

        graphics.method_27534(field_22793, field_22785, left + panelW / 2, top + 9, 0xFFFFFF)

        // Each wrapped line advances 10 pixels, so a long description pushes the image region down
        // and shrinks it.
        var cy = top + 24
        for (line in lines) {
            graphics.method_51430(field_22793, line, left + 12, cy, 0xCFE3F0, false)
            cy += 10
        }

        // Image region — grows to fill whatever panel height the text left.
        val imageX = left + 12
        val imageY = cy + 4
        val imageW = panelW - 24
        // The 28-pixel reserve keeps the image 6 pixels above the back button at top + panelH -
        // 22. With top 15, panelH 270 and no text, imageY is 43 and imageH is 214. Regions 20
        // pixels tall or less are skipped entirely, placeholder text included.
        val imageH = top + panelH - 28 - imageY
        if (imageH > 20) {
            drawImage(graphics, imageX, imageY, imageW, imageH)
        }

        val backX = left + panelW / 2 - BUTTON_W / 2
        val backY = top + panelH - 22
        val hovered = mouseX in backX until backX + BUTTON_W && mouseY in backY until backY + BUTTON_H
        graphics.method_25290(
            if (hovered) BUTTON_HOVER else BUTTON,
            backX, backY, 0f, 0f, BUTTON_W, BUTTON_H, BUTTON_W, BUTTON_H,
        )
        graphics.method_27534(
            field_22793, class_2561.method_43471("gui.apsphone.notice.back"),
            backX + BUTTON_W / 2, backY + 4, 0xFFFFFF,
        )
    }

    private fun drawImage(graphics: class_332, x: Int, y: Int, w: Int, h: Int) {
        // A null result covers both an image still being fetched and one that cannot be shown. An
        // empty hash or a recorded failure selects the no-image text, and anything else selects
        // the loading text.
        val image = NoticeImageCache.get(entry.hash)
        if (image == null) {
            val key = when {
                entry.hash.isEmpty() -> "gui.apsphone.notice.no_image"
                NoticeImageCache.hasFailed(entry.hash) -> "gui.apsphone.notice.no_image"
                else -> "gui.apsphone.notice.loading"
            }
            graphics.method_27534(
                field_22793, class_2561.method_43471(key), x + w / 2, y + h / 2 - 4, 0x7F95A8,
            )
            return
        }
        // The scale fits the whole image inside the region while keeping its aspect ratio. A 64×32
        // image in a 416×214 region gives min(6.5, 6.69, 4) = 4, so it is drawn centred at
        // 256×128. The 1-pixel floor below stops tiny scales from producing a zero-size draw.
        val scale = minOf(w.toFloat() / image.width, h.toFloat() / image.height, MAX_SCALE)
        val drawW = (image.width * scale).toInt().coerceAtLeast(1)
        val drawH = (image.height * scale).toInt().coerceAtLeast(1)
        graphics.method_25293(
            image.id,
            x + (w - drawW) / 2, y + (h - drawH) / 2, drawW, drawH, 0f, 0f,
            image.width, image.height, image.width, image.height,
        )
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // These coordinates repeat the ones used to draw the button; changing one without the
            // other makes the visible button and the clickable area disagree.
            val backX = left + panelW / 2 - BUTTON_W / 2
            val backY = top + panelH - 22
            if (mouseX >= backX && mouseX < backX + BUTTON_W &&
                mouseY >= backY && mouseY < backY + BUTTON_H
            ) {
                method_25419()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25419() {
        // The screen returns to the parent instead of clearing, so the notice list comes back
        // behind this viewer.
        field_22787?.method_1507(parent)
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421(): Boolean = false

    companion object {
        private const val BUTTON_W = 64
        private const val BUTTON_H = 16
        private const val MAX_SCALE = 4f // never upscale images beyond 4×

        private fun tex(name: String): class_2960 =
            class_2960.method_60655("apsphone", "textures/gui/notice/$name.png")

        private val PANEL = tex("panel9")
        private val BUTTON = tex("button")
        private val BUTTON_HOVER = tex("button_hover")
    }
}
