/*
 * Reacts to view-model results for the scheduled video session creation screen, with the branch
 * chosen by mode. The branches handle the save result, show sync status text, toggle the
 * activity's progress indicator, swap the mark-validated button for the validated one, and fill
 * the patient spinner with nicknames. All state lives in the fragment and its activity, and the
 * observer only updates them.
 */
package app.ui.listeners

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionCreateFragment

class ScheduledSessionCreateObserver(
    private val fragment: ScheduledVideosessionCreateFragment,
    private val mode: Int
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (mode) {
            0 -> {
                o as Boolean
                // On success a toast is shown and the screen is closed through the back-press
                // path. False does nothing here.
                if (o) {
                    // The toast is built before the attachment check, using whatever activity the
                    // fragment has at that moment.
                    Toast.makeText(fragment.activity, R.string.profile_changed_toast, Toast.LENGTH_LONG).show()
                    if (fragment.activity != null && fragment.isAdded) {
                        fragment.activity!!.onBackPressed()
                    }
                }
            }
            1 -> {
                o as String?
                (fragment.activity as BaseActivity).showSyncStatus(
                    o
                )
            }
            2 -> {
                o as Boolean
                if (o) {
                    (fragment.activity as BaseActivity).showProgress()
                } else {
                    (fragment.activity as BaseActivity).hideProgress()
                }
            }
            3 -> {
                o as Boolean
                // Only true changes the buttons. False leaves them as they are, so validation is
                // never undone here.
                if (o) {
                    fragment.markValidatedButton.visibility = View.GONE
                    fragment.validatedButton.visibility = View.VISIBLE
                }
            }
            else -> {
                // The list cast is unchecked, and the !! below requires every element to be
                // non-null.
                o as List<PatientBO?>?
                if (o != null && o.size > 0) {
                    // Nicknames keep list order, so spinner position i matches list index i;
                    // patients A and B become positions 0 and 1.
                    val patientsNicks = o.mapIndexed { index, _ -> o[index]!!.nickname }.toTypedArray()

                    val adapter = ArrayAdapter(
                        fragment.activity!!,
                        android.R.layout.simple_spinner_item, patientsNicks
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    fragment.patientList.adapter = adapter
                }
            }
        }
    }
}
