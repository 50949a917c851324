/*
 * Holds a fresh CalendarRepository per instance, seen as CalendarDataSource.
 */
package app.calendar

import app.remote.CalendarDataSource
import app.remote.CalendarRepository

class CalendarHolderF {
    val repository: CalendarDataSource = CalendarRepository()
}
