/*
 * Holds one CalendarRepository, exposed only through the CalendarDataSource interface.
 */
package app.calendar

import app.remote.CalendarDataSource
import app.remote.CalendarRepository

class CalendarHolderA {
    val repository: CalendarDataSource = CalendarRepository()
}
