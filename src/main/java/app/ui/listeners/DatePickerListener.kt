/*
 * Turns a date chosen in a DatePickerDialog into the second step of a date-then-time flow for one
 * of six fragment screens. The constructor's mode selects the branch, and with it the types that
 * value and fragment must have. Every mode except 1 expects a Calendar, while mode 1 expects a
 * Ref.ObjectRef holding one. Each branch writes year, month and day into the caller's calendar,
 * copies it into a fresh Calendar, hands that copy to a time listener and then shows a time
 * dialog. Modes 0 and 1 use HalfHourTimePickerDialog and every other mode shows an
 * AchievementDialog.
 */
package app.ui.listeners

import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.widget.DatePicker
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventCreateFragment
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventEditFragment
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallCreateFragment
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallDetailTimeListener
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallTimeListener
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionCreateFragment
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionDetailFragment
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionTimeListener
import com.dallario.ifeeltherapist.fragments.ScheduledSessionTimeSetListener
import app.ui.AchievementDialog
import app.ui.HalfHourTimePickerDialog
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * Stores the picked date and then opens the matching time picker for the fragment.
 */
class DatePickerListener(
    private val value: Any,
    private val fragment: Fragment,
    private val mode: Int
) : DatePickerDialog.OnDateSetListener {
    /**
     * A value or fragment that does not match the chosen mode fails its cast with
     * ClassCastException before any dialog is shown.
     */
    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, day: Int) {
        when (mode) {
            0 -> {
                val calendar = value as Calendar
                val createFragment = fragment as CalendarVideoEventCreateFragment
                // The caller's Calendar is changed in place, so the hour and minute it already
                // held survive and the caller sees the new date. DatePicker months are zero-based
                // like Calendar.MONTH, so the third month arrives as 2 and is stored unchanged.
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = day
                // Copying through timeInMillis gives the time listener its own Calendar holding
                // the same instant, so time edits made on that copy do not touch the caller's
                // object.
                val timeInMillis = calendar.timeInMillis
                val time = Calendar.getInstance()
                time.timeInMillis = timeInMillis
                val listener = VideoEventTimeSetListener(time, createFragment, 0)
                val context = createFragment.requireContext()
                // The picker opens at the time already held in the calendar, so a calendar set to
                // 14:30 opens with hour 14 and minute 30.
                val hour = time[Calendar.HOUR_OF_DAY]
                val minute = time[Calendar.MINUTE]
                val dialog: Dialog = HalfHourTimePickerDialog(context, listener, hour, minute)
                // A color value of 0 is fully transparent, so the window's default background is
                // removed.
                dialog.window?.setBackgroundDrawable(ColorDrawable(0))
                dialog.show()
            }
            1 -> {
                // In this mode value is a mutable holder shared with the caller, and its element
                // is updated in place. If the element is null, the !! throws NullPointerException.
                val editFragment = fragment as CalendarVideoEventEditFragment
                (value as Ref.ObjectRef<Calendar>).element!![Calendar.YEAR] = year
                (value as Ref.ObjectRef<Calendar>).element!![Calendar.MONTH] = month
                (value as Ref.ObjectRef<Calendar>).element!![Calendar.DAY_OF_MONTH] = day
                val timeInMillis = (value as Ref.ObjectRef<Calendar>).element!!.timeInMillis
                val time = Calendar.getInstance()
                time.timeInMillis = timeInMillis
                // The last argument is 1 here and 0 in the create flow of mode 0, which is the
                // only thing that tells the two flows apart inside the listener.
                val listener = VideoEventTimeSetListener(time, editFragment, 1)
                val context = editFragment.context!!
                val hour = time[Calendar.HOUR_OF_DAY]
                val minute = time[Calendar.MINUTE]
                val dialog: Dialog = HalfHourTimePickerDialog(context, listener, hour, minute)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
                dialog.show()
            }
            2 -> {
                val calendar = value as Calendar
                val createFragment = fragment as ScheduledVideocallCreateFragment
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = day
                val timeInMillis = calendar.timeInMillis
                val time = Calendar.getInstance()
                time.timeInMillis = timeInMillis
                val timeListener = ScheduledVideocallTimeListener(time, createFragment)
                // activity!! throws if the fragment is detached, and the cast on the next line
                // throws if the host is not a BaseActivity.
                val activity = createFragment.activity!!
                val baseActivity = createFragment.activity as BaseActivity
                // The four AchievementDialog branches pass the same layout, empty title and tag
                // string and differ only in the time listener they carry.
                AchievementDialog(
                    activity, baseActivity, R.layout.dialog_time_videocall, null, "",
                    "scheduledVideocallTimePicker", null, null, null, timeListener
                ).show()
            }
            3 -> {
                val calendar = value as Calendar
                // This name resolves to the ScheduledVideocallDetailFragment declared in this
                // package, because no other class of that name is imported.
                val detailFragment = fragment as ScheduledVideocallDetailFragment
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = day
                val timeInMillis = calendar.timeInMillis
                val time = Calendar.getInstance()
                time.timeInMillis = timeInMillis
                val timeListener = ScheduledVideocallDetailTimeListener(time, detailFragment)
                val activity = detailFragment.activity!!
                val baseActivity = detailFragment.activity as BaseActivity
                AchievementDialog(
                    activity, baseActivity, R.layout.dialog_time_videocall, null, "",
                    "scheduledVideocallTimePicker", null, null, null, timeListener
                ).show()
            }
            4 -> {
                val calendar = value as Calendar
                val createFragment = fragment as ScheduledVideosessionCreateFragment
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = day
                val timeInMillis = calendar.timeInMillis
                val time = Calendar.getInstance()
                time.timeInMillis = timeInMillis
                val timeListener = ScheduledVideosessionTimeListener(time, createFragment)
                val activity = createFragment.activity!!
                val baseActivity = createFragment.activity as BaseActivity
                AchievementDialog(
                    activity, baseActivity, R.layout.dialog_time_videocall, null, "",
                    "scheduledVideocallTimePicker", null, null, null, timeListener
                ).show()
            }
            else -> {
                // The else branch catches every unmatched mode, so 5, -1 or any other value
                // expects a ScheduledVideosessionDetailFragment.
                val calendar = value as Calendar
                val detailFragment = fragment as ScheduledVideosessionDetailFragment
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = day
                val timeInMillis = calendar.timeInMillis
                val time = Calendar.getInstance()
                time.timeInMillis = timeInMillis
                val timeListener = ScheduledSessionTimeSetListener(time, detailFragment)
                val activity = detailFragment.activity!!
                val baseActivity = detailFragment.activity as BaseActivity
                AchievementDialog(
                    activity, baseActivity, R.layout.dialog_time_videocall, null, "",
                    "scheduledVideocallTimePicker", null, null, null, timeListener
                ).show()
            }
        }

    }
}
