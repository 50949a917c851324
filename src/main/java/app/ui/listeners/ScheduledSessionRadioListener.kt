/*
 * Responds to session-type radio changes on two screens. With modifier 0, the fragment is cast to
 * the create screen, the choice is stored in selectedPatientId and the save button is refreshed.
 * Any other modifier casts to the detail screen and stores the choice in selectedIndex. The cast
 * throws if the fragment is the other type.
 */
package app.ui.listeners

import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionCreateFragment
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionDetailFragment

class ScheduledSessionRadioListener (val fragment: Fragment, val modifier:Int) : RadioGroup.OnCheckedChangeListener{
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (modifier) {
            SESSION_TYPE -> {
                val createFragment = fragment as ScheduledVideosessionCreateFragment
                // session type: 1 = dallario, 2 = other, 3 = no session
                when (checkedId) {
                    R.id.dallario -> {
                        createFragment.viewModel.selectedPatientId = 1
                    }

                    R.id.no_session -> {
                        createFragment.viewModel.selectedPatientId = 3
                    }

                    R.id.other -> {
                        createFragment.viewModel.selectedPatientId = 2
                    }
                }
                // Save needs both a non-empty start time and a validated view model. For example,
                // with no date entered, save stays disabled even when isValidated is true.
                createFragment.save.isEnabled =
                    if(createFragment.startTimeEdit.text.toString() != "")
                    createFragment.viewModel.isValidated.value!!
                else false
            }

            else -> {
                val detailFragment = fragment as ScheduledVideosessionDetailFragment
                // The detail screen stores the same 1/2/3 codes in selectedIndex.
                when (checkedId) {
                    R.id.dallario -> detailFragment.viewModel.selectedIndex = 1

                    R.id.no_session -> detailFragment.viewModel.selectedIndex = 3

                    R.id.other -> detailFragment.viewModel.selectedIndex = 2
                }
            }
        }
    }

    companion object {
        protected val SESSION_TYPE = 0 }
}
