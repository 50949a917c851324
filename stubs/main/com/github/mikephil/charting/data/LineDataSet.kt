// Stand-in for MPAndroidChart's LineDataSet (chart library not served): the entries of one line and
// its drawing settings. Field `a` is the list of line colours, field `j` whether values are drawn.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.components.YAxis

class LineDataSet(val entries: List<Entry>) {
    var axisDependency: YAxis.AxisDependency = YAxis.AxisDependency.LEFT
    var lineWidth: Float = 1f
    var circleRadius: Float = 4f
    var drawCircles: Boolean = true
        private set
    var fillAlpha: Int = 85
        private set

    @JvmField
    var a: MutableList<Int> = ArrayList()

    @JvmField
    var j: Boolean = true

    fun setDrawCircles(enabled: Boolean) {
        drawCircles = enabled
    }

    fun setFillAlpha(alpha: Int) {
        fillAlpha = alpha
    }
}
