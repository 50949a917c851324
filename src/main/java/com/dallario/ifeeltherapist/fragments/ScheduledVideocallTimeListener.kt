/*
 * Applies a picked time to the Calendar shared with the create screen and stores it in the server
 * date format as the view model's start time. It then shows the time in the display pattern and
 * enables saving.
 */
package com.dallario.ifeeltherapist.fragments

import android.view.View
import org.joda.time.DateTime
import java.util.Calendar

class ScheduledVideocallTimeListener(private val calendar: Calendar, private val fragment: ScheduledVideocallCreateFragment) : ScheduledVideocallCreateFragment.OnDateTimeSetListener {

    override fun onDateTimeSet(hour: Int, minute: Int) {
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.DATE] = calendar[Calendar.DATE]

        fragment.viewModel.startTime = org.joda.time.format.DateTimeFormat.forPattern(fragment.serverDateFormat).print(DateTime(calendar.timeInMillis))

        fragment.startTimeEdit.setText(org.joda.time.format.DateTimeFormat.forPattern(fragment.dateTimePattern).print(DateTime(calendar.timeInMillis)))
        // Saving becomes possible once a time has been chosen.
        fragment.saveButton.isEnabled = true
    }

    override fun onClick(view: View) {
        // Ignore
    }
}
