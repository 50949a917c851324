/*
 * Observes values emitted for the creation screen, where viewId fixed at construction decides how
 * each value is read. For creation results, the string "true" leaves the screen the same way
 * cancel does, and any other string is shown with showSyncStatus. For the start date, the string
 * is shown as a status. Any other id expects a Boolean that shows or hides progress.
 */
package app.ui.listeners

import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.SchedulingFromChatActivity
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallCreateFragment

class ScheduledVideocallObserver(private val activity: ScheduledVideocallCreateFragment, private val viewId: Int): Observer<Any> {
    override fun onChanged(`object`: Any) {
        when (viewId) {
            CREATE_CLICK_ACTION -> {
                // "true" means the videocall was created; anything else is a message to show
                val status = `object` as String
                // The result is compared by string content, so only the exact text "true" counts
                // as success.
                if (status == "true") {
                    if (activity.activity != null && activity.activity is SchedulingFromChatActivity) {
                        (activity.activity as SchedulingFromChatActivity).finish()
                    } else {
                        activity.activity!!.supportFragmentManager.popBackStackImmediate()
                    }
                } else {
                    (activity.activity as BaseActivity?)!!.showSyncStatus(status)
                }
            }
            START_DATE_CLICK_ACTION -> {
                // A value of the wrong type for this viewId throws ClassCastException at casts
                // like this one.
                val startDate = `object` as String
                (activity.activity as BaseActivity?)!!.showSyncStatus(startDate)
            }
            else -> {
                // For example, true shows progress and a later false hides it.
                val progress = `object` as Boolean
                if (progress) {
                    (activity.activity as BaseActivity?)!!.showProgress()
                } else {
                    (activity.activity as BaseActivity?)!!.hideProgress()
                }
            }
        }
    }

    companion object {
        private const val CREATE_CLICK_ACTION = 0
        private const val START_DATE_CLICK_ACTION = 1
    }
}
