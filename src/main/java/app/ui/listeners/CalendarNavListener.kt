/*
 * Scrolls the fragment's calendar view one month from the month given at construction: kind 0
 * moves to the next month and any other kind moves to the previous one.
 */
package app.ui.listeners

import android.view.View
import com.dallario.ifeeltherapist.fragments.CalendarFragment
import com.kizitonwose.calendarview.model.CalendarMonth

class CalendarNavListener(
        private val fragment : CalendarFragment,
        private val month: CalendarMonth,
        private val kind : Int,
): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.apply {
            when (kind) {
                0 -> calendarView.scrollToMonth(month.yearMonth.plusMonths(1))
                else -> calendarView.scrollToMonth(month.yearMonth.minusMonths(1))
            }
        }
    }
}
