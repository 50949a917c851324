/*
 * Draws a red dot badge on top of the drawer arrow icon that the appcompat base drawable renders,
 * and shows it only while showBadge is true. The badge paint is set up once in init and reused on
 * every draw.
 */
package app.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable

class BadgeDrawable(context: Context) : DrawerArrowDrawable(context) {
    /**
     * Read on each draw call; assigning it does not by itself trigger a redraw.
     */
    var showBadge: Boolean = true
    private val badgePaint: Paint = Paint()

    @Override
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (!showBadge) {
            return
        }
        val b = bounds
        // The centre sits at 0.85 of the width and 0.15 of the height, with a radius of 0.3 of the
        // width. For 48×48 bounds that gives a centre at (40.8, 7.2) and a radius of 14.4, so the
        // dot reaches past the top edge.
        canvas.drawCircle((1 - BADGE_RATIO) * b.width(), BADGE_RATIO * b.height(), .3f * b.width(), badgePaint)
    }

    companion object {
        // Offset of the badge centre from the top-right corner, as a fraction of the bounds.
        private const val BADGE_RATIO = 0.3f / 2
    }

    init {
        badgePaint.setColor(Color.RED)
        badgePaint.setAntiAlias(true)
        val textPaint = Paint()
        textPaint.setColor(Color.WHITE)
        textPaint.setAntiAlias(true)
        textPaint.setTypeface(Typeface.DEFAULT_BOLD)
        textPaint.setTextAlign(Paint.Align.CENTER)
        textPaint.setTextSize(.3f * intrinsicHeight)
    }
}
