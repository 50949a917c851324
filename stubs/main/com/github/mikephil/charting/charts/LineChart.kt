// Stand-in for MPAndroidChart's LineChart (chart library not served): a plain View that keeps its
// LineData and axis settings and draws the points simply (line, circles, icons, x labels).
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

open class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val xAxis = XAxis()
    private val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    private val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    private val legend = Legend()
    private val description = Description()
    private var lineData: LineData? = null

    /**
     * These flags are only stored; this stub handles no touch, while MPAndroidChart's LineChart
     * drags and pinch-zooms when they are on.
     */
    var touchEnabled = true
        private set
    var dragEnabled = true
        private set
    var scaleEnabled = true
        private set

    private val density = context.resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; strokeWidth = density }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 11 * density
        textAlign = Paint.Align.CENTER
    }

    fun getXAxis(): XAxis = xAxis
    fun getAxisLeft(): YAxis = axisLeft
    fun getAxisRight(): YAxis = axisRight
    fun getLegend(): Legend = legend
    fun getDescription(): Description = description
    fun getData(): LineData? = lineData

    fun setData(data: LineData?) {
        lineData = data
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    /**
     * Every set uses the left axis range, and no legend, description, grid or y labels are drawn;
     * MPAndroidChart scales RIGHT sets by the right axis and draws those parts.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = lineData ?: return
        val entries = data.dataSets.flatMap { it.entries }
        val pad = 16 * density
        val labelSpace = if (xAxis.isEnabled && xAxis.position == XAxis.XAxisPosition.BOTTOM) 20 * density else 0f
        val left = paddingLeft + pad
        val right = width - paddingRight - pad
        val top = paddingTop + pad
        val bottom = height - paddingBottom - pad - labelSpace
        if (right <= left || bottom <= top) return

        val minX = xAxis.axisMinimum ?: entries.minOfOrNull { it.x } ?: 0f
        val maxX = xAxis.axisMaximum ?: entries.maxOfOrNull { it.x } ?: 1f
        val minY = axisLeft.axisMinimum ?: entries.minOfOrNull { it.y } ?: 0f
        val maxY = axisLeft.axisMaximum ?: maxOf(entries.maxOfOrNull { it.y } ?: 1f, minY + 1f)
        fun px(x: Float) = left + (x - minX) / (if (maxX > minX) maxX - minX else 1f) * (right - left)
        fun py(y: Float) = bottom - (y - minY) / (if (maxY > minY) maxY - minY else 1f) * (bottom - top)

        if (xAxis.isEnabled) {
            if (xAxis.drawAxisLine) canvas.drawLine(left, bottom, right, bottom, axisPaint)
            val count = xAxis.labelCount.coerceAtLeast(2)
            for (i in 0 until count) {
                val value = minX + (maxX - minX) * i / (count - 1)
                // Labels always sit under the plot. With the default TOP position labelSpace is 0,
                // so they land just above the bottom line, whereas MPAndroidChart draws TOP labels
                // above the chart.
                canvas.drawText(xAxis.labelFor(value), px(value), bottom + labelSpace - 4 * density, labelPaint)
            }
        }

        for (set in data.dataSets) {
            val points = set.entries.sortedBy { it.x }
            val color = set.a.firstOrNull() ?: Color.BLUE
            if (set.lineWidth > 0f && points.size > 1) {
                linePaint.color = color
                linePaint.strokeWidth = set.lineWidth * density
                val path = Path()
                points.forEachIndexed { i, e -> if (i == 0) path.moveTo(px(e.x), py(e.y)) else path.lineTo(px(e.x), py(e.y)) }
                canvas.drawPath(path, linePaint)
            }
            val radius = set.circleRadius * density
            for (e in points) {
                val icon = e.icon
                if (icon != null) {
                    val cx = px(e.x).toInt()
                    val cy = py(e.y).toInt()
                    val r = radius.toInt()
                    icon.setBounds(cx - r, cy - r, cx + r, cy + r)
                    icon.draw(canvas)
                } else if (set.drawCircles) {
                    circlePaint.color = color
                    canvas.drawCircle(px(e.x), py(e.y), radius, circlePaint)
                }
            }
        }
    }
}
