/*
 * Receives LiveData values for the video event creation screen and routes each one by the mode
 * given at construction. Mode 0 fills the patient spinner, 1 closes the screen after a save, 2
 * shows a toast, and any other mode toggles the activity's progress indicator. Each branch casts
 * the value to a fixed type, so the mode must match the type the observed LiveData emits.
 */
package app.ui.listeners

import android.widget.ArrayAdapter
import androidx.lifecycle.Observer
import base.BaseFragment
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventCreateFragment

class CalendarVideoEventObserver(private val fragment: CalendarVideoEventCreateFragment, private val mode: Int) : Observer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: Any?) {
        when (mode) {
            0 -> {
                // Populate spinner after fetch is completed.
                val patientList = t as List<PatientBO>
                // An empty list leaves any existing spinner adapter in place. Nicknames keep list
                // order, so spinner position i matches patientList[i].
                if (!patientList.isEmpty()) {
                    // adapter to fill our spinner with patient nicknames
                    val nicknames = patientList.map { patient -> patient.nickname }
                    val adapter = ArrayAdapter(fragment.requireContext(), R.layout.item_videoevent_spinner, nicknames)
                    adapter.setDropDownViewResource(R.layout.item_videoevent_spinner)
                    fragment.patientList.adapter = adapter
                }
                // This runs even for an empty list, and it appends, so fragment.patients grows
                // across repeated emissions instead of being replaced.
                fragment.patients.addAll(patientList)
            }
            1 -> {
                // wait for callback after event is saved
                val saveDone = t as Boolean
                // A false value keeps the screen open.
                if (saveDone) {
                    fragment.closeFragment()
                }
            }
            2 -> {
                val toastMessage = t as String
                (fragment as BaseFragment).showToast(toastMessage)
            }
            else -> {
                val loading = t as Boolean
                if (loading) {
                    (fragment.activity as BaseActivity).showProgress()

                } else {
                    //hide loading animation
                    (fragment.activity as BaseActivity).hideProgress()
                }
            }
        }
    }
}
