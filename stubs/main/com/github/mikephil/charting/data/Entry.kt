// Stand-in for MPAndroidChart's Entry (chart library not served): one point with x, y and an optional icon.
package com.github.mikephil.charting.data

import android.graphics.drawable.Drawable

open class Entry(var x: Float, var y: Float, var icon: Drawable? = null)
