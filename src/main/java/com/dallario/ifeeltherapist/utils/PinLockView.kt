package com.dallario.ifeeltherapist.utils

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.NumberPadAdapter
import app.ui.IconStyle
import app.ui.PinDeleteListener
import app.ui.PinKeyListener
import app.ui.PinLockListener
import app.util.CommonUtils

/**
 * A number pad (three columns: 1-9, 0 and delete) that collects a PIN of pinLength digits and
 * reports it to [listener]; [indicatorDots], when set, shows how many digits were typed.
 */
class PinLockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    var pin: String = ""
    var pinLength: Int = 4
    /** The length at which the PIN counts as complete. */
    var expectedLength: Int = 4
    /** While true, keys past a complete PIN report it complete again instead of starting anew. */
    var locked: Boolean = false
    var indicatorDots: IndicatorDots? = null
    var numberAdapter: NumberPadAdapter? = null
    var listener: PinLockListener? = null

    init {
        val density = resources.displayMetrics.density
        val style = IconStyle()
        // Indices follow CommonUtils.pinKeypadAttrs.
        val a = context.obtainStyledAttributes(attrs, CommonUtils.pinKeypadAttrs)
        try {
            style.leftIcon = a.getDrawable(5)
            style.paddingRight = a.getDimensionPixelSize(6, (64 * density).toInt())
            style.rightIcon = a.getDrawable(7)
            style.tintColor = a.getColor(8, Color.GRAY)
            style.iconSize = a.getDimensionPixelSize(9, (32 * density).toInt())
            style.tinted = a.getBoolean(11, true)
            style.paddingLeft = a.getColor(12, Color.DKGRAY)
            style.paddingTop = a.getDimensionPixelSize(13,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, resources.displayMetrics).toInt())
            pinLength = a.getInt(15, 4)
        } finally {
            a.recycle()
        }
        expectedLength = pinLength
        if (style.rightIcon == null) {
            style.rightIcon = context.getDrawable(android.R.drawable.ic_input_delete)
        }

        val padAdapter = NumberPadAdapter(context)
        padAdapter.style = style
        padAdapter.numberListener = PinKeyListener(this)
        padAdapter.backspaceListener = PinDeleteListener(this)
        numberAdapter = padAdapter
        layoutManager = GridLayoutManager(context, 3)
        adapter = padAdapter
        overScrollMode = OVER_SCROLL_NEVER
    }

    fun setPinLockListener(pinLockListener: PinLockListener?) {
        listener = pinLockListener
    }

    fun hasIndicatorDots(): Boolean = indicatorDots != null

    /** Clears the typed digits, the dots and the delete key, ready for a new PIN. */
    fun prepareInput() {
        pin = ""
        numberAdapter?.selectionCount = 0
        numberAdapter?.notifyItemChanged(11)
        indicatorDots?.updateDots(0)
    }

    /** Drops a refused PIN so it can be typed again. */
    fun resetPin() {
        prepareInput()
    }
}
