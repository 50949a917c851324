// Stand-in for the calendar view library 1.x model types (CalendarDay, CalendarMonth and the style enums).
package com.kizitonwose.calendarview.model

import java.time.LocalDate
import java.time.YearMonth

/** Which month a cell belongs to: the shown one, or the one before/after it (in/out dates). */
enum class DayOwner { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }

/** Which months get leading days from the previous month in their first row. */
enum class InDateStyle { ALL_MONTHS, FIRST_MONTH, NONE }

/** How the last rows are filled with days of the next month. */
enum class OutDateStyle { END_OF_ROW, END_OF_GRID, NONE }

enum class ScrollMode { CONTINUOUS, PAGED }

data class CalendarDay(val date: LocalDate, val owner: DayOwner) {
    val day: Int get() = date.dayOfMonth
}

/** A month and its grid of weeks (each row holds seven days, in/out dates included). */
data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>) {
    val year: Int get() = yearMonth.year
    val month: Int get() = yearMonth.monthValue
}
