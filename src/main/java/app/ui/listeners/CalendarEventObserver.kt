/*
 * Routes values from the edit fragment's observable streams into its views, with the kind given at
 * construction deciding how each value is cast and used. Kind 0 fills the patient spinner with
 * nicknames, kinds 1 and 2 report save results or errors through the hosting activity, kind 3
 * toggles a progress indicator, and any other kind loads a video event into the form. A loaded
 * event marked deleted closes the screen instead of filling it, by finishing a chat scheduling
 * activity or by popping the fragment off the back stack. The fragment's views and view model must
 * exist when a value arrives, since the branches write into them directly.
 */
package app.ui.listeners

import android.view.View
import android.widget.ArrayAdapter
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.SchedulingFromChatActivity
import com.dallario.ifeeltherapist.domain.VideoEventBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventEditFragment
import org.joda.time.format.DateTimeFormat

// Observes one of the edit fragment's live data streams; kind selects which one.
class CalendarEventObserver(@JvmField val fragment: CalendarVideoEventEditFragment, @JvmField val kind: Int) : Observer<Any> {

    /**
     * The value is cast to the type its kind expects, so each instance must observe only the
     * stream that matches its kind.
     */
    override fun onChanged(value: Any) {
        when (kind) {
            0 -> {
                val patientList = value as List<PatientBO>
                // An empty list leaves the current adapter in place rather than clearing the
                // spinner.
                if (patientList.isNotEmpty()) {
                    // Nicknames are copied in list order, so spinner position i corresponds to
                    // patientList[i].
                    val patientNameList = arrayOfNulls<String>(patientList.size)
                    for (i in patientList.indices) {
                        patientNameList[i] = patientList[i].nickname
                    }
                    fragment.patientList.adapter = ArrayAdapter(fragment.activity!!, R.layout.item_videoevent_spinner, patientNameList).apply {
                        this.setDropDownViewResource(R.layout.item_videoevent_spinner)
                    }
                }
            }
            1 -> {
                val success = value as String
                // Success arrives as the exact string "true"; any other text is treated as a
                // status message and shown to the user.
                if (success == "true") {
                    // Popping inclusively by the fragment's simple class name removes the edit
                    // fragment's entry and everything above it.
                    fragment.activity!!.supportFragmentManager.popBackStackImmediate(CalendarVideoEventEditFragment::class.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                } else {
                    (fragment.activity as BaseActivity).showSyncStatus(success)
                }
            }
            2 -> {
                val error = value as String
                (fragment.activity as BaseActivity).showSyncStatus(error)
            }
            3 -> {
                val isLoading = value as Boolean
                if (isLoading) (fragment.activity as BaseActivity).showProgress() else (fragment.activity as BaseActivity).hideProgress()
            }
            else -> {
                if ((value as VideoEventBO).status == "DELETED") {
                    if (fragment.activity != null && fragment.activity is SchedulingFromChatActivity) {
                        fragment.activity!!.finish()
                    } else {
                        fragment.activity!!.supportFragmentManager.popBackStackImmediate(CalendarVideoEventEditFragment::class.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                } else {
                    // The start time arrives in the ISO pattern and is reformatted to the display
                    // pattern, while the view model keeps the raw ISO string.
                    fragment.startTimeEdit.setText(DateTimeFormat.forPattern(fragment.dateFormat).print(DateTimeFormat.forPattern(fragment.isoDateFormat).parseDateTime(value.startTime)))
                    fragment.viewModel.startTime = value.startTime
                    val typeOfEventEnum = value.typeOfEventEnum!!
                    // The event type number is used directly as the spinner position.
                    fragment.typeOfEventSpinner.setSelection(typeOfEventEnum.toInt())

                    // A named patient replaces the spinner contents with that single name and
                    // disables the spinner, so the patient of an existing event cannot be changed
                    // here.
                    if (value.patientName.isBlank().not()) {
                        fragment.eventTypeSpinner.setSelection(0)
                        fragment.patientList.run {
                            val list = arrayOf(value.patientName)
                            adapter = ArrayAdapter(fragment.activity!!, R.layout.item_videoevent_spinner, list).apply {
                                this.setDropDownViewResource(R.layout.item_videoevent_spinner)
                            }
                            this.setSelection(0)
                            isEnabled = false
                            isActivated = false
                            isClickable = false
                        }
                        fragment.layoutEventType.visibility = View.VISIBLE
                        fragment.layoutPatient.visibility = View.VISIBLE
                        fragment.viewModel.patientSelected = true
                    } else {
                        // With no patient name, the selection is reset, the event type spinner
                        // moves to position 1 and both patient-related rows are hidden.
                        fragment.viewModel.resetPatient()
                        fragment.eventTypeSpinner.setSelection(1)
                        fragment.layoutEventType.visibility = View.GONE
                        fragment.layoutPatient.visibility = View.GONE
                        fragment.viewModel.patientSelected = false
                    }
                    // Events that already started can no longer be saved or deleted
                    val eventStart = DateTimeFormat.forPattern(fragment.isoDateFormat).parseDateTime(value.startTime)
                    // Both sides are epoch milliseconds; an event that started one minute ago has
                    // smaller millis and loses its buttons, while a future event leaves their
                    // visibility unchanged.
                    if (eventStart.millis < System.currentTimeMillis()) {
                        fragment.save.visibility = View.GONE
                        fragment.delete.visibility = View.GONE
                    }
                }
            }
        }
    }
}
