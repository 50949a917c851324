/*
 * Draws a centred horizontal row of equal dots for PIN entry, one child view per digit, sized and
 * styled from the shared PIN keypad attributes. init builds the row once from the pinLength read
 * there. updateDots repaints every child on each call. It uses a fresh copy of the themed
 * drawable, or a drawn oval when no drawable is themed.
 */
package com.dallario.ifeeltherapist.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.util.CommonUtils

/**
 * A row of pinLength dots; the first updateDots(n) of them are shown filled.
 */
class IndicatorDots @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Only init reads this to build the children, so changing it later neither adds nor removes
     * dots.
     */
    var pinLength: Int = 4
    private var dotDiameter: Int
    private var dotSpacing: Int
    private var emptyBackground: Drawable? = null
    private var filledBackground: Drawable? = null

    init {
        val density = resources.displayMetrics.density
        // Indices follow CommonUtils.pinKeypadAttrs.
        val a = context.obtainStyledAttributes(attrs, CommonUtils.pinKeypadAttrs)
        try {
            // The default diameter is 14dp in pixels, e.g. 42 px at density 3.
            dotDiameter = a.getDimensionPixelSize(0, (14 * density).toInt())
            emptyBackground = a.getDrawable(1)
            filledBackground = a.getDrawable(2)
            dotSpacing = a.getDimensionPixelSize(3, (12 * density).toInt())
            // Same attribute index as PinLockView's PIN length, so both widgets agree when they
            // get the same attributes.
            pinLength = a.getInt(15, 4)
        } finally {
            a.recycle()
        }
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        for (i in 0 until pinLength) {
            val dot = View(context)
            val params = LayoutParams(dotDiameter, dotDiameter)
            // Half the spacing on each side puts the full spacing between neighbours: 12dp at
            // density 3 is 36 px, 18 px on each side.
            params.setMargins(dotSpacing / 2, 0, dotSpacing / 2, 0)
            dot.layoutParams = params
            addView(dot)
        }
        // Starts with every dot empty.
        updateDots(0)
    }

    /** Fills the first [length] dots and empties the rest. */
    fun updateDots(length: Int) {
        // A length at or above the number of dots fills them all. Zero or a negative length
        // empties them all.
        for (i in 0 until childCount) {
            // Each dot gets a new drawable on each call, rather than one instance being set as the
            // background of several views.
            getChildAt(i).background = if (i < length) filled() else empty()
        }
    }

    private fun filled(): Drawable =
        filledBackground?.constantState?.newDrawable() ?: oval(true)

    private fun empty(): Drawable =
        emptyBackground?.constantState?.newDrawable() ?: oval(false)

    private fun oval(filled: Boolean): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        if (filled) drawable.setColor(Color.DKGRAY) else drawable.setColor(Color.TRANSPARENT)
        // The stroke is 1.5dp truncated to whole pixels, e.g. 4 px at density 3 (4.5 truncated).
        // It is drawn in both states, so empty dots show as outlined rings.
        drawable.setStroke((1.5f * resources.displayMetrics.density).toInt(), Color.DKGRAY)
        return drawable
    }
}
