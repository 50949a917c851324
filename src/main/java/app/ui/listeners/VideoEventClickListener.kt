/*
 * Handles clicks on the video event creation screen by mode. Mode 0 sends the chosen times,
 * patient and event type to the view model for saving, 1 opens a date picker limited to today
 * through the end of next month, and any other mode closes the screen.
 */
package app.ui.listeners

import android.app.DatePickerDialog
import android.view.View
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventCreateFragment
import java.time.LocalDate
import java.util.Calendar

class VideoEventClickListener(private val fragment: CalendarVideoEventCreateFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Closing after a successful save is done by CalendarVideoEventObserver in mode 1
                // when true is emitted.
                fragment.viewModel.saveEvent(fragment.startTime, fragment.endTime, fragment.selectedPatientId, fragment.selectedEventTypeIndex)
            }
            1 -> {
                val calendar = Calendar.getInstance()
                // The picker opens on the fragment's selected day, or on today when that is null.
                val localDate = fragment.readSelectedDay()
                // The listener receives this same Calendar instance, which the lines below then
                // move to the end of next month.
                val datePickeronDateSetListener = DatePickerListener(calendar,fragment,0)
                // DatePickerDialog months are zero-based while LocalDate months run 1 to 12, so
                // March (3) is passed as 2.
                val datePickerDialog = DatePickerDialog(fragment.requireContext(), R.style.TimePicker, datePickeronDateSetListener,
                    localDate?.year ?: LocalDate.now().getYear(),
                    (localDate?.month?.value ?: LocalDate.now().getMonthValue()) - 1,// -1 corrects month offset
                    (localDate ?: LocalDate.now()).dayOfMonth
                )
                val datePicker = datePickerDialog.datePicker
                calendar.add(Calendar.MONTH, 1)// add a month to get to last day (28,30,31)
                // On 15 January the calendar moves to 15 February, then to its last day, 28 or 29
                // February, which becomes the latest selectable date.
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE))
                datePicker.maxDate = calendar.getTimeInMillis()
                datePicker.minDate = (Calendar.getInstance().timeInMillis) - 1000// one second before now, so today stays selectable
                datePicker.firstDayOfWeek = Calendar.MONDAY

                datePickerDialog.show()
            }
            else -> {
                fragment.closeFragment()
            }
        }
    }
}
