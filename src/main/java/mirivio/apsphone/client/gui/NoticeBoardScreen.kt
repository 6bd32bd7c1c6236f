/*
 * Shows a board payload's entries as a grid of cards, three per row with two rows visible. Each
 * card holds a thumbnail and a shortened label. Drawing and clicking walk the same six slots with
 * the same layout arithmetic, so a click always hits the card drawn under the cursor, and
 * scrollRow decides which entries fill the slots. Thumbnails are read from NoticeImageCache on
 * every frame, so images that arrive after the screen opens appear without reopening it.
 */
package mirivio.apsphone.client.gui

import mirivio.apsphone.ApsPhone
import mirivio.apsphone.client.NoticeImageCache
import mirivio.apsphone.network.NoticeBoardOpenPayload

import kotlin.math.min

import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * 전자 게시판 — 게시물을 3x2 격자 썸네일로 보여준다. 카드를 누르면 전용 뷰어 화면.
 * 썸네일 이미지는 [NoticeImageCache]에서만 읽는다.
 */
class NoticeBoardScreen(
    title: String,
    private val entries: List<NoticeBoardOpenPayload.Entry>,
) : class_437(class_2561.method_43470(title)) {

    /**
     * The panel's top-left corner, set in method_25426 to centre the panel; a 427-wide window
     * gives left (427 - 296) / 2 = 65.
     */
    private var left = 0
    private var top = 0
    /** 격자가 세로로 넘칠 때 맨 위에 보이는 행 — 휠로 한 행씩 스크롤한다. */
    private var scrollRow = 0

    /**
     * Rounds up, so 7 entries need (7 + 2) / 3 = 3 rows.
     */
    private val totalRows: Int get() = (entries.size + COLUMNS - 1) / COLUMNS

    override fun method_25426() {
        left = (field_22789 - PANEL_W) / 2
        top = (field_22790 - PANEL_H) / 2
    }

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25420(context, mouseX, mouseY, delta)
        // The panel texture is 24 pixels square with 5-pixel corners.
        NineSlice.draw(context, PANEL, left, top, PANEL_W, PANEL_H, 24, 5)
        context.method_27534(field_22793, field_22785, left + PANEL_W / 2, top + 9, 0xFFFFFF)

        if (entries.isEmpty()) {
            // With no entries only this message is drawn, so the grid and scroll bar are skipped.
            context.method_27534(field_22793, class_2561.method_43471("gui.apsphone.notice.empty"), left + PANEL_W / 2, top + 98, 0xA9BCCB)
            return
        }

        for (slot in 0 until COLUMNS * VISIBLE_ROWS) {
            // With scrollRow 1, slot 4 shows entry 7 in column 1, row 1.
            val index = scrollRow * COLUMNS + slot
            if (index >= entries.size) break
            // The three columns span 12 + 2 * 94 + 88 = 288 of the 296-pixel panel, with 6-pixel
            // gaps between cards.
            val cardX = left + GRID_X + (slot % COLUMNS) * CARD_STEP_X
            val cardY = top + GRID_Y + (slot / COLUMNS) * CARD_STEP_Y
            val hovered = inside(mouseX.toDouble(), mouseY.toDouble(), cardX, cardY, CARD_W, CARD_H)
            context.method_25290(if (hovered) CARD_HOVER else CARD, cardX, cardY, 0f, 0f, CARD_W, CARD_H, CARD_W, CARD_H)
            drawThumbnail(context, entries[index], cardX + (CARD_W - THUMB_W) / 2, cardY + 4)
            // The label is shortened to fit the card width minus 8 pixels of padding.
            val label = field_22793.method_27523(entries[index].label, CARD_W - 8)
            context.method_27534(field_22793, class_2561.method_43470(label), cardX + CARD_W / 2, cardY + CARD_H - 16, 0xFFFFFF)
        }

        // The bar appears only when there are more rows than the two visible, which also keeps
        // maxScroll above zero for the division below.
        if (totalRows > VISIBLE_ROWS) {
            val trackHeight = 160
            val trackX = left + PANEL_W - 9
            val trackY = top + GRID_Y
            context.method_25294(trackX, trackY, trackX + 4, trackY + trackHeight, 0x40FFFFFF)
            val maxScroll = totalRows - VISIBLE_ROWS
            // With 5 rows the thumb is 160 * 2 / 5 = 64 pixels, and at scrollRow 3 of maxScroll 3
            // it sits 96 pixels down, ending at the track's bottom.
            val thumbHeight = (trackHeight * VISIBLE_ROWS / totalRows).coerceAtLeast(10)
            val thumbY = trackY + (trackHeight - thumbHeight) * scrollRow / maxScroll
            context.method_25294(trackX, thumbY, trackX + 4, thumbY + thumbHeight, 0xCCFFFFFF.toInt())
        }
    }

    /** 썸네일을 비율 유지로 축소해 중앙에 그린다. 로딩/실패 시 안내 문구로 대체한다. */
    private fun drawThumbnail(context: class_332, entry: NoticeBoardOpenPayload.Entry, x: Int, y: Int) {
        // The dark fill covers the whole 80 by 48 box, so images of other proportions are shown
        // with bars.
        context.method_25294(x, y, x + THUMB_W, y + THUMB_H, 0xFF0E141C.toInt())
        val loaded = NoticeImageCache[entry.hash]
        if (loaded == null) {
            // An empty hash means the entry has no image, and a recorded failure shows the same
            // text; any other missing hash is still on its way.
            val key = if (entry.hash.isEmpty() || NoticeImageCache.hasFailed(entry.hash)) {
                "gui.apsphone.notice.no_image"
            } else {
                "gui.apsphone.notice.loading"
            }
            context.method_27534(field_22793, class_2561.method_43471(key), x + THUMB_W / 2, y + THUMB_H / 2 - 4, 0x7F95A8)
            return
        }
        // The image is scaled to fit inside the box: a 160 by 160 image gives min(0.5, 0.3) = 0.3,
        // is drawn 48 by 48 and is offset 16 pixels horizontally.
        val scale = min(THUMB_W.toFloat() / loaded.width, THUMB_H.toFloat() / loaded.height)
        // Coercing to at least 1 keeps a very thin image visible instead of dropping to zero size.
        val drawW = (loaded.width * scale).toInt().coerceAtLeast(1)
        val drawH = (loaded.height * scale).toInt().coerceAtLeast(1)
        context.method_25293(
            loaded.id,
            x + (THUMB_W - drawW) / 2, y + (THUMB_H - drawH) / 2, drawW, drawH,
            0f, 0f, loaded.width, loaded.height, loaded.width, loaded.height,
        )
    }

    /**
     * Only button 0 checks the cards, and any other button or a miss goes to the superclass.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            for (slot in 0 until COLUMNS * VISIBLE_ROWS) {
                val index = scrollRow * COLUMNS + slot
                if (index >= entries.size) break
                val cardX = left + GRID_X + (slot % COLUMNS) * CARD_STEP_X
                val cardY = top + GRID_Y + (slot / COLUMNS) * CARD_STEP_Y
                if (inside(mouseX, mouseY, cardX, cardY, CARD_W, CARD_H)) {
                    // The viewer gets this screen as its first argument along with the clicked
                    // entry.
                    field_22787?.method_1507(NoticeViewerScreen(this, entries[index]))
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // The coercion keeps the range non-empty, so with two rows or fewer scrollRow stays 0.
        val maxScroll = (totalRows - VISIBLE_ROWS).coerceAtLeast(0)
        // verticalAmount 양수 = 휠 위 = 위 행으로
        val direction = kotlin.math.sign(verticalAmount).toInt()
        // Each wheel event moves at most one row, however large verticalAmount is, and the event
        // is always consumed.
        scrollRow = (scrollRow - direction).coerceIn(0, maxScroll)
        return true
    }

    override fun method_25421(): Boolean = false

    /**
     * The bounds are half-open, so the pixel just past a card's right or bottom edge counts as
     * outside it.
     */
    private fun inside(mx: Double, my: Double, x: Int, y: Int, w: Int, h: Int): Boolean =
        mx >= x && mx < x + w && my >= y && my < y + h

    companion object {
        private const val PANEL_W = 296
        private const val PANEL_H = 196
        private const val COLUMNS = 3
        private const val VISIBLE_ROWS = 2
        private const val GRID_X = 12
        private const val GRID_Y = 26
        private const val CARD_W = 88
        private const val CARD_H = 76
        /**
         * The step is 6 pixels larger than the card in both directions, which sets the gaps
         * between cards.
         */
        private const val CARD_STEP_X = 94
        private const val CARD_STEP_Y = 82
        private const val THUMB_W = 80
        private const val THUMB_H = 48

        private fun tex(name: String): class_2960 = class_2960.method_60655(ApsPhone.MOD_ID, "textures/gui/notice/$name.png")
        private val PANEL = tex("panel9")
        private val CARD = tex("card")
        private val CARD_HOVER = tex("card_hover")
    }
}
