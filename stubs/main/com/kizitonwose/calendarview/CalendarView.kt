// Stand-in for the calendar view library 1.x CalendarView: a horizontal month pager of day-cell grids, with the short member names the app calls.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.InDateStyle
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.model.ScrollMode
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import v2.c_2
import v2.f_2
import v2.i_2

open class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /** Layout of one day cell (app:cv_dayViewResource). */
    var dayViewResource: Int = readResourceAttr(context, attrs, "cv_dayViewResource")
    /** Layout of a month header (app:cv_monthHeaderResource); 0 means no header. */
    var monthHeaderResource: Int = readResourceAttr(context, attrs, "cv_monthHeaderResource")

    var dayBinder: c_2<*>? = null
        set(value) { field = value; L() }
    var monthHeaderBinder: f_2<*>? = null
        set(value) { field = value; L() }
    /** Called with the month that settles on screen after a scroll. */
    var monthScrollListener: ((CalendarMonth) -> Unit)? = null

    /** While true, changing a setting does not rebuild the months; call L() afterwards. */
    var Q: Boolean = false

    var inDateStyle: InDateStyle = InDateStyle.ALL_MONTHS
        set(value) { field = value; if (!Q) L() }
    var outDateStyle: OutDateStyle = OutDateStyle.END_OF_ROW
        set(value) { field = value; if (!Q) L() }
    /**
     * Only END_OF_GRID padding reads this, and each holder always has six rows. The library also
     * splits a month taller than maxRowCount into several pages, which this stub never does.
     */
    var maxRowCount: Int = 6
        set(value) { field = value.coerceIn(1, 6); if (!Q) L() }
    /**
     * Setting this rebuilds the months, but buildMonth never reads it, so every month is built on
     * its own either way; in the library, false lays the weeks out as one run across month edges.
     */
    var hasBoundaries: Boolean = true
        set(value) { field = value; if (!Q) L() }
    var scrollMode: ScrollMode = ScrollMode.CONTINUOUS
        set(value) { field = value; applyScrollMode() }

    private var startMonth: YearMonth? = null
    private var endMonth: YearMonth? = null
    private var firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY
    private var months: List<CalendarMonth> = emptyList()
    private val snapHelper = PagerSnapHelper()
    private var snapAttached = false

    /**
     * The orientation is fixed to horizontal, and monthScrollListener is never called in this
     * stub, whereas the library reads its orientation attribute and reports the month that settles
     * after a scroll.
     */
    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /** Shows the months from startMonth to endMonth, weeks starting on firstDayOfWeek. */
    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        this.startMonth = startMonth
        this.endMonth = endMonth
        this.firstDayOfWeek = firstDayOfWeek
        L()
    }

    /** Rebuilds the month grids from the current settings and (re)sets the adapter. */
    fun L() {
        val start = startMonth ?: return
        val end = endMonth ?: return
        val list = mutableListOf<CalendarMonth>()
        var month = start
        while (!month.isAfter(end)) {
            list.add(buildMonth(month, month == start))
            month = month.plusMonths(1)
        }
        months = list
        if (adapter == null) adapter = MonthAdapter() else adapter!!.notifyDataSetChanged()
    }

    fun scrollToMonth(month: YearMonth) {
        val index = months.indexOfFirst { it.yearMonth == month }
        if (index < 0) return
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
    }

    /** Rebinds every cell showing this date (notifyDateChanged). */
    fun H(date: LocalDate) {
        months.forEachIndexed { index, month ->
            if (month.weekDays.any { week -> week.any { it.date == date } }) adapter?.notifyItemChanged(index)
        }
    }

    /** Rebinds the given month's header and cells, e.g. after its events arrive (notifyMonthChanged). */
    fun I(month: YearMonth) {
        val index = months.indexOfFirst { it.yearMonth == month }
        if (index >= 0) adapter?.notifyItemChanged(index)
    }

    fun findFirstVisibleMonth(): CalendarMonth? {
        val lm = layoutManager as LinearLayoutManager
        val pos = lm.findFirstCompletelyVisibleItemPosition().takeIf { it >= 0 } ?: lm.findFirstVisibleItemPosition()
        return months.getOrNull(pos)
    }

    private fun applyScrollMode() {
        if (scrollMode == ScrollMode.PAGED && !snapAttached) {
            snapHelper.attachToRecyclerView(this)
            snapAttached = true
        } else if (scrollMode == ScrollMode.CONTINUOUS && snapAttached) {
            snapHelper.attachToRecyclerView(null)
            snapAttached = false
        }
    }

    private fun buildMonth(yearMonth: YearMonth, isFirst: Boolean): CalendarMonth {
        val days = mutableListOf<CalendarDay>()
        val first = yearMonth.atDay(1)
        val lead = (first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
        val withInDates = inDateStyle == InDateStyle.ALL_MONTHS || (inDateStyle == InDateStyle.FIRST_MONTH && isFirst)
        if (withInDates) for (i in lead downTo 1) days.add(CalendarDay(first.minusDays(i.toLong()), DayOwner.PREVIOUS_MONTH))
        for (d in 1..yearMonth.lengthOfMonth()) days.add(CalendarDay(yearMonth.atDay(d), DayOwner.THIS_MONTH))
        val weeks = days.chunked(7).map { it.toMutableList() }.toMutableList()
        var next = yearMonth.atEndOfMonth().plusDays(1)
        if (outDateStyle != OutDateStyle.NONE) {
            val last = weeks.last()
            while (last.size < 7) { last.add(CalendarDay(next, DayOwner.NEXT_MONTH)); next = next.plusDays(1) }
            if (outDateStyle == OutDateStyle.END_OF_GRID) {
                while (weeks.size < maxRowCount) {
                    weeks.add(MutableList(7) { CalendarDay(next.plusDays(it.toLong()), DayOwner.NEXT_MONTH) })
                    next = next.plusDays(7)
                }
            }
        }
        return CalendarMonth(yearMonth, weeks)
    }

    private inner class MonthHolder(val root: LinearLayout, val header: View?, val rows: List<LinearLayout>) :
        ViewHolder(root)

    private inner class MonthAdapter : Adapter<MonthHolder>() {
        override fun getItemCount() = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
            val inflater = LayoutInflater.from(parent.context)
            val root = LinearLayout(parent.context)
            root.orientation = LinearLayout.VERTICAL
            root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            var header: View? = null
            if (monthHeaderResource != 0) {
                header = inflater.inflate(monthHeaderResource, root, false)
                monthHeaderBinder?.let { header.tag = it.a(header) }
                root.addView(header)
            }
            val rows = (0 until 6).map {
                val row = LinearLayout(parent.context)
                row.orientation = LinearLayout.HORIZONTAL
                for (c in 0 until 7) {
                    val cell = inflater.inflate(dayViewResource, row, false)
                    cell.layoutParams = LinearLayout.LayoutParams(0, cell.layoutParams.height, 1f)
                    dayBinder?.let { cell.tag = it.a(cell) }
                    row.addView(cell)
                }
                root.addView(row, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                row
            }
            return MonthHolder(root, header, rows)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: MonthHolder, position: Int) {
            val month = months[position]
            val headerContainer = holder.header?.let { h -> (h.tag as? i_2) ?: monthHeaderBinder?.a(h)?.also { h.tag = it } }
            if (headerContainer != null) (monthHeaderBinder as? f_2<i_2>)?.b(headerContainer, month)
            holder.rows.forEachIndexed { r, row ->
                val week = month.weekDays.getOrNull(r)
                row.visibility = if (week == null) View.GONE else View.VISIBLE
                for (c in 0 until 7) {
                    val cell = row.getChildAt(c)
                    val day = week?.getOrNull(c)
                    cell.visibility = if (day == null) View.INVISIBLE else View.VISIBLE
                    val container = (cell.tag as? i_2) ?: dayBinder?.a(cell)?.also { cell.tag = it }
                    if (day != null && container != null) (dayBinder as? c_2<i_2>)?.b(container, day)
                }
            }
        }
    }

    private companion object {
        fun readResourceAttr(context: Context, attrs: AttributeSet?, name: String): Int {
            if (attrs == null) return 0
            val id = context.resources.getIdentifier(name, "attr", context.packageName)
            if (id == 0) return 0
            val a = context.obtainStyledAttributes(attrs, intArrayOf(id))
            try {
                return a.getResourceId(0, 0)
            } finally {
                a.recycle()
            }
        }
    }
}
