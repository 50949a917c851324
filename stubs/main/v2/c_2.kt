// Stand-in for the calendar view library's day binder (1.x DayBinder), under the short name the app calls.
package v2

import android.view.View
import com.kizitonwose.calendarview.model.CalendarDay

interface c_2<T : i_2> {
    /** Creates the container for a freshly inflated day cell. */
    fun a(view: View): T

    /** Binds a day to its cell's container. */
    fun b(container: T, day: CalendarDay)
}
