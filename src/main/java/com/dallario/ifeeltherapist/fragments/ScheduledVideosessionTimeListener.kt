/*
 * Applies a picked time to the Calendar shared with the videosession create screen and shows it in
 * the start time field using the display pattern.
 */
package com.dallario.ifeeltherapist.fragments

import android.view.View
import org.joda.time.DateTime
import java.util.Calendar
import java.util.Objects

class ScheduledVideosessionTimeListener(private val calendar: Calendar, private val fragment: ScheduledVideosessionCreateFragment) : ScheduledVideocallCreateFragment.OnDateTimeSetListener {

    override fun onDateTimeSet(hour: Int, minute: Int) {
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        // Seconds and milliseconds are cleared so the shown time is whole minutes, and the date
        // already in the calendar is kept.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.DATE] = calendar[Calendar.DATE]

        val model = fragment.viewModel

        org.joda.time.format.DateTimeFormat.forPattern(fragment.isoDateTimePattern)
            .print(DateTime(calendar.timeInMillis))

        Objects.requireNonNull(model)
        fragment.startTimeEdit.setText(org.joda.time.format.DateTimeFormat.forPattern(fragment.dateTimePattern)
            .print(DateTime(calendar.timeInMillis)))
    }

    override fun onClick(view: View) {
        // Ignore
    }
}
