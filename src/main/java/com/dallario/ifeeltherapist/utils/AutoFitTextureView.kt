/*
 * A TextureView that always reports the full width and height offered by its parent's measure
 * specs.
 */
package com.dallario.ifeeltherapist.utils

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View

class AutoFitTextureView : TextureView {



    /**
     * super.onMeasure still runs, then its result is replaced by the raw spec sizes whatever the
     * mode, so an AT_MOST spec of 1080 measures 1080.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec))
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
