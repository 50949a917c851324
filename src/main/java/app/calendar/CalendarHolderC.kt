/*
 * Each instance builds a separate CalendarRepository, typed as CalendarDataSource.
 */
package app.calendar

import app.remote.CalendarDataSource
import app.remote.CalendarRepository

class CalendarHolderC {
    val repository: CalendarDataSource = CalendarRepository()
}
