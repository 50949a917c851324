// Stand-in for the calendar view library's month header binder (1.x MonthHeaderFooterBinder), under the short name the app calls.
package v2

import android.view.View
import com.kizitonwose.calendarview.model.CalendarMonth

interface f_2<T : i_2> {
    /** Creates the container for a freshly inflated month header. */
    fun a(view: View): T

    /** Binds a month to its header's container. */
    fun b(container: T, month: CalendarMonth)
}
