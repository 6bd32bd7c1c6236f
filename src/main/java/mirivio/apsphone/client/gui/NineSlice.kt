/*
 * Draws a square texture at any size by splitting it into nine pieces: four corners copied at edge
 * by edge pixels, four edge strips stretched along one axis, and a centre stretched along both.
 * draw works out each target rectangle and source rectangle. drawPart offsets the target by the
 * origin and passes the full texture size so the source coordinates scale correctly.
 */
package mirivio.apsphone.client.gui

import net.minecraft.class_2960
import net.minecraft.class_332

/**
 * 9-slice(나인슬라이스) 그리기 — 모서리만 고정 픽셀로 두고, 가장자리와 중앙을
 * 늘려 임의 크기로 그린다. 텍스처 안의 모서리 두께는 [textureSize]가 아니라
 * [edge]로 지정한다. 크기가 모서리 두 개보다 작으면 그리지 않는다.
 */
object NineSlice {
    fun draw(
        context: class_332,
        texture: class_2960,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        textureSize: Int,
        edge: Int,
    ) {
        // At exactly twice edge the middle sizes are zero, so only the corners are drawn.
        if (width < edge * 2 || height < edge * 2) return

        // A 296 by 196 panel with edge 5 gives middleW 286 and middleH 186.
        val middleW = width - edge * 2
        val middleH = height - edge * 2
        val textureMiddle = textureSize - edge * 2
        // far is where the right and bottom corners start in the texture, so with textureSize 24
        // and edge 5, far is 19 and textureMiddle is 14.
        val far = textureSize - edge

        drawPart(context, texture, x, y, textureSize, 0, 0, edge, edge, 0, 0, edge, edge)
        drawPart(context, texture, x, y, textureSize, width - edge, 0, edge, edge, far, 0, edge, edge)
        drawPart(context, texture, x, y, textureSize, 0, height - edge, edge, edge, 0, far, edge, edge)
        drawPart(context, texture, x, y, textureSize, width - edge, height - edge, edge, edge, far, far, edge, edge)

        // The top and bottom strips stretch the 14-pixel texture middle to middleW, and the next
        // two calls do the same vertically for the left and right strips.
        drawPart(context, texture, x, y, textureSize, edge, 0, middleW, edge, edge, 0, textureMiddle, edge)
        drawPart(context, texture, x, y, textureSize, edge, height - edge, middleW, edge, edge, far, textureMiddle, edge)
        drawPart(context, texture, x, y, textureSize, 0, edge, edge, middleH, 0, edge, edge, textureMiddle)
        drawPart(context, texture, x, y, textureSize, width - edge, edge, edge, middleH, far, edge, edge, textureMiddle)
        // The centre stretches the texture's middle square in both directions.
        drawPart(context, texture, x, y, textureSize, edge, edge, middleW, middleH, edge, edge, textureMiddle, textureMiddle)
    }

    private fun drawPart(
        context: class_332,
        texture: class_2960,
        originX: Int,
        originY: Int,
        textureSize: Int,
        drawX: Int,
        drawY: Int,
        drawW: Int,
        drawH: Int,
        u: Int,
        v: Int,
        sourceW: Int,
        sourceH: Int,
    ) {
        // textureSize is given for both texture dimensions, so the source texture must be square.
        context.method_25293(
            texture,
            originX + drawX,
            originY + drawY,
            drawW,
            drawH,
            u.toFloat(),
            v.toFloat(),
            sourceW,
            sourceH,
            textureSize,
            textureSize,
        )
    }
}
