/*
 * Handles clicks on the scheduled session detail screen. Mode 0 marks the session validated by
 * posting true to the view model's validation LiveData. Any other mode opens a date picker
 * starting at the current date, with its result sent to a DatePickerListener.
 */
package app.ui.listeners

import android.app.DatePickerDialog
import android.view.View
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionDetailFragment
import java.util.Calendar

class SessionDetailClickListener(
    private val fragment: ScheduledVideosessionDetailFragment,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // postValue hands the value to the main thread later, so observers see true only
                // after this click handler returns.
                fragment.viewModel.getIsValidated().postValue(true)
            }
            else -> {
                // The calendar starts at the current date and time and is shared with the
                // listener, which receives it together with the fragment and mode 5.
                val calendar: Calendar = Calendar.getInstance()

                val dateEditDatePickerListener =
                    DatePickerListener(calendar, fragment, 5)

                // Calendar.MONTH is zero-based, as DatePickerDialog expects. The context!!
                // requires the fragment to be attached when clicked.
                DatePickerDialog(
                    fragment.context!!, R.style.TimePicker,
                    dateEditDatePickerListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE)
                ).show()
            }
        }
    }
}
