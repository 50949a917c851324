/*
 * Reacts to the videocall detail fragment's LiveData, with the kind given at construction choosing
 * how the value is read. Kind 0 takes a videocall: a deleted one closes the screen. Otherwise the
 * start time is shown, the buttons are wired to VideocallClickListener, and editing is allowed
 * only for a call that starts in the future. After a save, the pending flag triggers a toast and
 * closes the screen. Kind 1 forwards sync status text, and any other kind shows or hides progress
 * on the host activity.
 */
package app.ui.listeners

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.SchedulingFromChatActivity
import com.dallario.ifeeltherapist.domain.VideocallBO
import org.joda.time.format.DateTimeFormat

class VideocallDetailObserver(
        private val fragment: ScheduledVideocallDetailFragment,
        private val kind: Int,
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                fragment.apply {
                    val videocall = o as VideocallBO
                    if(videocall.status == "DELETED") {
                        // Closing finishes the whole activity when it is a
                        // SchedulingFromChatActivity, and otherwise pops the top back stack entry.
                        if(activity != null && activity is SchedulingFromChatActivity)
                            activity!!.finish()
                        else
                            activity!!.supportFragmentManager.popBackStackImmediate()
                    } else {
                        if(activity != null && isAdded) {
                            if (!videocall.startTime.isNullOrEmpty()) {
                                // The raw start time is kept as the selected id, which the save
                                // button later passes to updateVideocall; the field shows it
                                // reformatted from isoFormat to dateTimeFormat.
                                model.selectedId = videocall.startTime!!
                                startTimeEdit.setText(DateTimeFormat.forPattern(dateTimeFormat)
                                        .print(DateTimeFormat.forPattern(isoFormat).parseDateTime(videocall.startTime)))
                            }
                            startTimeEdit.setOnClickListener(FragmentClickListener(this, 9));
                            saveButton.setOnClickListener(VideocallClickListener(this, videocall))
                            deleteButton.setOnClickListener(VideocallClickListener(videocall, this))

                            // A missing start time becomes Long.MIN_VALUE, so it counts as past.
                            // The comparison is strict: a call starting 1 ms after now is
                            // editable, while one starting exactly now is not.
                            val videocallStartMillis = if (videocall.startTime.isNullOrEmpty()) Long.MIN_VALUE
                                    else DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                                    .parseDateTime(videocall.startTime).millis
                            val nowMillis = System.currentTimeMillis()
                            if (videocallStartMillis > nowMillis) {
                                startTimeEdit.isEnabled = true
                                saveButton.visibility = View.VISIBLE
                                deleteButton.visibility = View.VISIBLE
                            } else {
                                startTimeEdit.isEnabled = false
                                saveButton.visibility = View.GONE
                                deleteButton.visibility = View.GONE
                            }
                        }
                        if (model.isUpdating) {
                            // The flag is cleared before closing so that a later emission does not
                            // repeat the toast or close the screen again.
                            model.isUpdating = false
                            Toast.makeText(activity, R.string.profile_changed_toast, Toast.LENGTH_LONG).show()
                            if (activity != null && activity is SchedulingFromChatActivity)
                                activity!!.finish()
                            else
                                activity!!.supportFragmentManager.popBackStackImmediate()
                        }
                    }
                }
            }
            1 -> (fragment.activity as BaseActivity).showSyncStatus(o as String)
            else -> {
                val showProgress = o as Boolean
                if (showProgress)
                    (fragment.activity as BaseActivity).showProgress()
                else
                    (fragment.activity as BaseActivity).hideProgress()
            }
        }
    }
}
