/*
 * Handles the scheduled-session create screen. Modifier 0 opens a date picker set to today and
 * refreshes the save button. Any other value sends the view model's validation flag, the selected
 * ids, the fragment's maxLength as text, the start-time text and the current user's id to
 * createVideosession.
 */
package app.ui.listeners

import android.app.DatePickerDialog
import android.view.View
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionCreateFragment
import java.util.Calendar

class ScheduledSessionCreateClickListener(val fragment:  ScheduledVideosessionCreateFragment, val modifier:Int) : View.OnClickListener {

    override fun onClick(p0: View?) {
        when (modifier) {
            DATE_SELECTION -> {

                val cal = Calendar.getInstance()
                val dateListener = DatePickerListener(
                    cal,  fragment,
                    4
                )
                DatePickerDialog(
                    fragment.context!!, R.style.TimePicker,  dateListener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                ).show()
                // show() does not block, so this runs while the dialog opens, before any date is
                // picked. Save is enabled only when isValidated holds true and a session type has
                // set selectedPatientId above zero. If isValidated holds no value, the !! throws.
                fragment.save.isEnabled =

                    if (fragment.viewModel.isValidated.value!!)
                        fragment.viewModel.selectedPatientId > 0
                    else false


            }
            else -> {
                fragment.viewModel.createVideosession(
                    fragment.viewModel.isValidated.value!!,
                    fragment.viewModel.selectedPatientId,
                    "" + fragment.maxLength,
                    fragment.startTimeEdit.text.toString(),
                    fragment.viewModel.selectedTherapistId,
                    App.accessor.currentUser()!!.id
                )

            }
        }
    }

    companion object {
        protected val DATE_SELECTION = 0
    }

}
