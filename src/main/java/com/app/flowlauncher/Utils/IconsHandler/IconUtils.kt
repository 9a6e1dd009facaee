/*
 * Turns an icon into a bitmap drawable clipped to a circle, rounded square or square, with an
 * optional solid fill behind it. All three shapes come from one rounded rectangle; only its corner
 * radius picks which shape results.
 */
package com.app.flowlauncher.Utils.IconsHandler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Masks app icons to the shape saved as ICON_SHAPE.
 */
object IconUtils {
    const val SHAPE_CIRCLE = 0
    const val SHAPE_ROUNDED_SQUARE = 1
    const val SHAPE_SQUARE = 2
    const val SHAPE_NONE = 3

    private const val DEFAULT_SIZE = 192

    /**
     * Draws the icon on a bitmap clipped to the shape, over backgroundColor when fillBackground
     * is set. SHAPE_NONE, or any unknown shape, gives the icon back as it is.
     */
    fun applyIconMaskShape(
        ctx: Context,
        drawable: Drawable,
        shape: Int,
        fillBackground: Boolean,
        backgroundColor: Int
    ): Drawable? {
        if (shape !in SHAPE_CIRCLE..SHAPE_SQUARE) return drawable
        // Drawables with no intrinsic size, such as a ColorDrawable, report -1. They fall back to
        // 192 px, so createBitmap never gets a zero or negative size.
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: DEFAULT_SIZE
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: DEFAULT_SIZE
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val path = Path()
        val radius = when (shape) {
            // For a 192 by 192 icon the radius is 96, half the side, which turns the rectangle
            // into a full circle. The rounded square gets 192 / 5 = 38.4.
            SHAPE_CIRCLE -> minOf(width, height) / 2f
            SHAPE_ROUNDED_SQUARE -> minOf(width, height) / 5f
            else -> 0f
        }
        path.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, Path.Direction.CW)
        // Clipping before the fill and the draw keeps both the background and the icon inside the
        // shape.
        canvas.clipPath(path)
        if (fillBackground) canvas.drawColor(backgroundColor)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return BitmapDrawable(ctx.resources, bitmap)
    }
}
