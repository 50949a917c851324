/*
 * Receives androidx.lifecycle Observer updates for the scheduled video session detail screen; the
 * branch number chosen at construction decides how the untyped value is cast and what it changes.
 * Branch 0 fills the form from a VideoSessionBO and wires its click listeners. Branch 1 closes the
 * screen after an edit is saved. Branches 2 and 3 forward sync status and progress state to the
 * hosting BaseActivity, and any other branch shows the validated state.
 */
package app.ui.listeners

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.domain.VideoSessionBO
import com.dallario.ifeeltherapist.domain.VideoSessionPlatform
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionDetailFragment

class ScheduledSessionObserver(val fragment: ScheduledVideosessionDetailFragment, val branch: Int) : Observer<Any?> {
    /**
     * Each branch casts o to its own type, so this observer must observe data of that type; a
     * wrong type throws ClassCastException, and null fails the non-null casts in branch 0, branch
     * 3 and the default.
     */
    override fun onChanged(o: Any?) {
        when (branch) {
            0 -> {
                val fragment = this.fragment
                val bo = o as VideoSessionBO
                // Updates that arrive after the fragment is detached are ignored, since the
                // activity and views may be gone.
                if (fragment.activity != null && fragment.isAdded) {
                    fragment.viewModel.isValidated.postValue(true)
                    // startTime must match isoDateTimePattern, otherwise Joda's parseDateTime
                    // throws IllegalArgumentException; a null startTime leaves the field
                    // untouched.
                    if (bo.startTime != null) {
                        // Reformat the start time from the parse pattern to the display pattern
                        fragment.startTimeEdit.setText(org.joda.time.format.DateTimeFormat.forPattern(fragment.dateTimePattern)
                            .print(org.joda.time.format.DateTimeFormat.forPattern(fragment.isoDateTimePattern).parseDateTime(bo.startTime!!)))
                    }
                    // A validated session shows the validated button and hides both
                    // mark-as-validated and save.
                    if (bo.validated) {
                        fragment.markAsValidated.visibility = View.GONE
                        fragment.validatedButton.visibility = View.VISIBLE
                        fragment.saveButton.visibility = View.GONE
                    } else {
                        fragment.saveButton.visibility = View.VISIBLE
                    }
                    var number: Int? = null
                    // Only the three known platforms select a choice; any other value leaves the
                    // current selection unchanged.
                    when (bo.platform) {
                        VideoSessionPlatform.NO_SESSION -> number = R.id.no_session
                        VideoSessionPlatform.OTHER -> number = R.id.other
                        VideoSessionPlatform.DALLARIO -> number = R.id.dallario
                        else -> {}
                    }
                    if (number != null) {
                        fragment.platform.check(number)
                    }
                    // The save listener receives the freshly delivered bo, so saving acts on the
                    // latest session value; the start time field is then disabled.
                    fragment.startTimeEdit.setOnClickListener(SessionDetailClickListener(fragment, 1))
                    fragment.saveButton.setOnClickListener(MultiActionClickListener(fragment, bo, 3))
                    fragment.startTimeEdit.isEnabled = false
                    fragment.saveButton.visibility = if (bo.validated) View.GONE else View.VISIBLE
                }
                return
            }
            1 -> {
                val fragment = this.fragment
                val b = o as Boolean?
                if (fragment.viewModel.editing) {
                    fragment.viewModel.editing = false
                    Toast.makeText(fragment.activity, R.string.profile_changed_toast, Toast.LENGTH_LONG).show()
                    if (fragment.activity != null && fragment.isAdded) {
                        // popBackStackImmediate leaves this detail screen at once instead of
                        // scheduling the pop.
                        fragment.activity!!.supportFragmentManager.popBackStackImmediate()
                    }
                }
                return
            }
            2 -> {
                var fragment: Fragment = fragment
                val s = o as String?
                (fragment.activity as BaseActivity).showSyncStatus(s)
                return
            }
            3 -> {
                var fragment: Fragment = fragment
                val b = o as Boolean
                // true shows and false hides the activity's progress indicator.
                if (b) {
                    (fragment.activity as BaseActivity).showProgress()
                } else {
                    (fragment.activity as BaseActivity).hideProgress()
                }
                return
            }
            else -> {
                val fragment = this.fragment
                val b = o as Boolean
                // Only true changes the views; false leaves them as they are.
                if (b) {
                    fragment.markAsValidated.visibility = View.GONE
                    fragment.validatedButton.visibility = View.VISIBLE
                }
                return
            }
        }
    }
}
