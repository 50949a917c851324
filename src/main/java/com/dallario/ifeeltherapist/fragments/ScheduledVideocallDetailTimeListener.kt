/*
 * Applies a picked time to the shared Calendar, then writes it to the detail screen twice: in the
 * ISO pattern as model.selectedId and in the display pattern as the start time text.
 */
package com.dallario.ifeeltherapist.fragments

import android.view.View
import app.ui.listeners.ScheduledVideocallDetailFragment
import org.joda.time.DateTime
import java.util.Calendar

class ScheduledVideocallDetailTimeListener(
    private val calendar: Calendar,
    private val detailFragment: ScheduledVideocallDetailFragment
) : ScheduledVideocallCreateFragment.OnDateTimeSetListener {

    override fun onDateTimeSet(hour: Int, minute: Int) {
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        // Zeroing seconds and milliseconds keeps the stored time on the minute: picking 9 and 5
        // gives 09:05:00.000 on the calendar's existing date.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.DATE] = calendar[Calendar.DATE]

        detailFragment.model.selectedId =
            org.joda.time.format.DateTimeFormat.forPattern(detailFragment.isoFormat)
                .print(DateTime(calendar.timeInMillis))
        detailFragment.startTimeEdit.setText(
            org.joda.time.format.DateTimeFormat.forPattern(detailFragment.dateTimeFormat)
                .print(DateTime(calendar.timeInMillis)))
    }

    override fun onClick(view: View) {
        // Ignore
    }
}
