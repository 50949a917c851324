// Stand-in for the chart's x-axis value formatter that the insights chart names `u.b_2` (part of the
// chart code, not served): labels x value i with the i-th day name of the shown week.
package u

import com.github.mikephil.charting.formatter.ValueFormatter

class b_2(private val days: List<String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = days.getOrNull(value.toInt()) ?: ""
}
