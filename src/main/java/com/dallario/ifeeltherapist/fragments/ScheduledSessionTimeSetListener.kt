/*
 * Applies a picked hour and minute to a shared calendar, then shows the result in the session
 * detail's start-time field. The calendar keeps its date, and seconds and milliseconds are zeroed
 * so the time is exact to the minute.
 */
package com.dallario.ifeeltherapist.fragments

import android.view.View
import com.dallario.ifeeltherapist.viewmodels.ScheduledVideosessionDetailViewModel
import java.util.Calendar
import java.util.Objects
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

internal class ScheduledSessionTimeSetListener(val calendar: Calendar, val scheduledFragment: ScheduledVideosessionDetailFragment) : ScheduledVideocallCreateFragment.OnDateTimeSetListener {
  override fun onDateTimeSet(hourOfDay: Int, minute: Int) {
    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
    calendar[Calendar.MINUTE] = minute
    // Zeroing clears leftovers from the earlier value. For example, picking 14:30 over
    // 09:12:45.500 gives 14:30:00.000.
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    calendar[Calendar.DAY_OF_MONTH] = calendar[Calendar.DAY_OF_MONTH]
    ScheduledVideosessionDetailFragment.NO_SELECTION
    val viewModel: ScheduledVideosessionDetailViewModel = scheduledFragment.viewModel
    // The formatted value is computed but not kept; only the edit text is updated
    DateTimeFormat.forPattern(scheduledFragment.isoDateTimePattern).print(DateTime(calendar.timeInMillis))
    Objects.requireNonNull(viewModel)
    // Fills the field from the same calendar, formatted with the fragment's display pattern.
    scheduledFragment.startTimeEdit.setText(DateTimeFormat.forPattern(scheduledFragment.dateTimePattern).print(DateTime(calendar.timeInMillis)))
  }

  override fun onClick(v: View) {

  }

}
