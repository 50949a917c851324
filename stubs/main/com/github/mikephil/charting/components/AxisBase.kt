// Stand-in for MPAndroidChart's AxisBase (chart library not served): the range and label settings
// of one axis.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

open class AxisBase : ComponentBase() {
    var axisMinimum: Float? = null
        private set
    var axisMaximum: Float? = null
        private set
    var drawAxisLine: Boolean = true
        private set
    var granularityEnabled: Boolean = false
        private set
    var labelCount: Int = 6
        private set
    var forceLabels: Boolean = false
        private set
    var valueFormatter: ValueFormatter? = null
        private set

    fun setAxisMinimum(min: Float) {
        axisMinimum = min
    }

    fun setAxisMaximum(max: Float) {
        axisMaximum = max
    }

    fun setDrawAxisLine(enabled: Boolean) {
        drawAxisLine = enabled
    }

    fun setGranularityEnabled(enabled: Boolean) {
        granularityEnabled = enabled
    }

    fun setLabelCount(count: Int, force: Boolean) {
        labelCount = count
        forceLabels = force
    }

    fun setValueFormatter(formatter: ValueFormatter?) {
        valueFormatter = formatter
    }

    /** The label for [value]: the formatter's text, or the number itself. */
    fun labelFor(value: Float): String = valueFormatter?.getFormattedValue(value) ?: value.toInt().toString()
}
