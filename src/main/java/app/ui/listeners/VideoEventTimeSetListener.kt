/*
 * Applies a picked time to the shared Calendar and derives a one-hour event from it. Mode 0 serves
 * the create screen and any other mode the edit screen. Both branches clear seconds and
 * milliseconds, format the start, add one hour for the end, then re-evaluate whether the screen
 * can be confirmed or saved. The Calendar is changed in place, so after each call it holds the end
 * time, not the start.
 */
package app.ui.listeners

import android.app.TimePickerDialog
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import app.util.CommonUtils
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventCreateFragment
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventEditFragment
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class VideoEventTimeSetListener(private val calendar: Calendar, private val fragment: Fragment, private val mode: Int) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
        when (mode){
            0 -> {
                val myfragment = fragment as CalendarVideoEventCreateFragment
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                // Zeroing seconds and milliseconds keeps the stored times at whole minutes.
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // A null from formatDateTime stores an empty string, while the input field
                // receives the unmodified result.
                myfragment.startTime = CommonUtils.formatDateTime(calendar.timeInMillis) ?: ""
                myfragment.startTimeInput.setText(CommonUtils.formatDateTime(calendar.timeInMillis))
                // The end is always start plus one hour: a start of 14:30 gives 15:30, and 23:30
                // rolls the end into the next day.
                calendar.add(Calendar.HOUR, 1)
                myfragment.endTime = CommonUtils.formatDateTime(calendar.timeInMillis) ?: ""
                myfragment.updateConfirmButton()
            }
            else -> {
                val myfragment = fragment as CalendarVideoEventEditFragment
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
                val date = DateTimeFormat.forPattern(myfragment.isoDateFormat).print( DateTime(calendar.time.time))
                // Start and end are stored on the view model as FORMAT_OUT text, and the same
                // start text is shown in startTimeEdit.
                myfragment.viewModel.startTime=DateTimeFormat.forPattern(myfragment.FORMAT_OUT).print(DateTime(calendar.time.time))
                myfragment.startTimeEdit.setText(DateTimeFormat.forPattern(myfragment.FORMAT_OUT).print(DateTime(calendar.time.time)))
                calendar.add(Calendar.HOUR, 1)
                myfragment.viewModel.endTime=DateTimeFormat.forPattern(myfragment.FORMAT_OUT).print(DateTime(calendar.time.time))
                // Save is enabled only when a start time is shown and pageIndex is zero or more.
                myfragment.save.isEnabled=myfragment.startTimeEdit.text.toString()!="" && myfragment.viewModel.pageIndex>=0
            }
        }
    }
}
