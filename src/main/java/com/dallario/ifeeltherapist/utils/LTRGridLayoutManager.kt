/*
 * A GridLayoutManager that always lays out left to right, even under an RTL layout direction.
 */
package com.dallario.ifeeltherapist.utils

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager

class LTRGridLayoutManager : GridLayoutManager {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {

    }

    /**
     * Defaults to three spans in the default vertical orientation.
     */
    constructor(context: Context) : super(context, 3)

    override fun isLayoutRTL(): Boolean {
        return false
    }
}
