/*
 * Runs one of two UI jobs picked by kind: kind 0 scrolls a chat fragment's list to its last item,
 * and any other kind builds a single-line chart from a list of entries and shows it in an insights
 * fragment. The casts of payload and target depend on kind, so callers must pair them to match, or
 * run throws ClassCastException. Because it touches views, it has to run on the main thread.
 */
package app.ui.listeners

import androidx.core.content.ContextCompat
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.dallario.ifeeltherapist.fragments.ChatFragment
import com.dallario.ifeeltherapist.fragments.InsightsFragment
import u.b_2

class ChartUpdateTask(val payload: Any, val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // Scroll the chat to its last message
            0 -> {
                val chatFragment = payload as ChatFragment
                val messages = target as ArrayList<*>
                // The last index is size - 1, so with three messages it scrolls to position 2.
                chatFragment.recyclerView.smoothScrollToPosition(messages.size - 1)
            }
            // Build and show the insights line chart
            else -> {
                @Suppress("UNCHECKED_CAST")
                val lineEntries = payload as List<Entry>
                val fragment = target as InsightsFragment
                val dataSet = LineDataSet(lineEntries)
                dataSet.axisDependency = YAxis.AxisDependency.LEFT
                dataSet.lineWidth = 0f
                dataSet.j = false
                dataSet.setDrawCircles(false)
                dataSet.circleRadius = 8f
                // Guards requireActivity, which throws when the fragment is not attached; when
                // detached, the color list is left as it was.
                if (fragment.activity != null && fragment.isAdded) {
                    val color = ContextCompat.getColor(
                        fragment.requireActivity(),
                        android.R.color.transparent
                    )
                    // Makes sure the list exists, then clears it so it holds only the transparent
                    // color.
                    if (dataSet.a == null) {
                        dataSet.a = ArrayList()
                    }
                    dataSet.a.clear()
                    dataSet.a.add(color)
                }
                dataSet.setFillAlpha(255)
                fragment.chart.getXAxis().setEnabled(true)
                fragment.chart.getXAxis().setDrawAxisLine(true)
                fragment.chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)
                fragment.chart.getXAxis().setGranularityEnabled(false)
                // Forcing seven labels over the range 0 to 6 puts one label on each whole x value:
                // 0, 1, 2, 3, 4, 5 and 6.
                fragment.chart.getXAxis().setLabelCount(7, true)
                fragment.chart.getXAxis().setAxisMinimum(0f)
                fragment.chart.getAxisLeft().setAxisMinimum(0f)
                fragment.chart.getXAxis().setAxisMaximum(6f)
                fragment.chart.getXAxis().setValueFormatter(b_2(fragment.dayWeek))
                fragment.chart.getAxisLeft().setEnabled(false)
                fragment.chart.getAxisRight().setEnabled(false)
                fragment.chart.getLegend().setEnabled(false)
                fragment.chart.getDescription().setEnabled(false)
                fragment.chart.setTouchEnabled(false)
                fragment.chart.setDragEnabled(false)
                fragment.chart.setScaleEnabled(false)
                val data = LineData(dataSet)
                fragment.chart.setData(data)
                // Redraws the chart so the new data and axis settings show.
                fragment.chart.invalidate()
            }
        }
    }

}
