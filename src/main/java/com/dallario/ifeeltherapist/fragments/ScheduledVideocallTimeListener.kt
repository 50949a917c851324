package com.dallario.ifeeltherapist.fragments

import android.view.View
import org.joda.time.DateTime
import java.util.Calendar

class ScheduledVideocallTimeListener(private val calendar: Calendar, private val fragment: ScheduledVideocallCreateFragment) : ScheduledVideocallCreateFragment.OnDateTimeSetListener {

    /**
     * Seconds and milliseconds are cleared so the start is a whole minute, for example
     * 10:30:00.000. The calendar's date part is kept.
     */
    override fun onDateTimeSet(hour: Int, minute: Int) {
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.DATE] = calendar[Calendar.DATE]

        fragment.viewModel.startTime = org.joda.time.format.a_2.a(fragment.serverDateFormat).c(DateTime(calendar.timeInMillis))

        fragment.startTimeEdit.text = org.joda.time.format.a_2.a(fragment.dateTimePattern).c(DateTime(calendar.timeInMillis))
        // Saving becomes possible once a time has been picked.
        fragment.save.isEnabled = true
    }

    override fun onClick(view: View) {
        // Ignore
    }
}
