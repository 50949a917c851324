/*
 * Handles clicks on the scheduled-videocall creation screen, with viewId choosing the action:
 * create, cancel, or, for any other id, picking the start date. Create calls
 * createScheduledVideocall only when the view model, conversationId, its value and startTime are
 * all non-null, and otherwise does nothing. Cancel finishes the activity when it is a
 * SchedulingFromChatActivity and otherwise pops the back stack.
 */
package app.ui.listeners

import android.app.DatePickerDialog
import android.view.View
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.SchedulingFromChatActivity
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallCreateFragment
import java.util.Calendar

class ScheduledVideocallClickListener(private val fragment: ScheduledVideocallCreateFragment, private val viewId: Int): View.OnClickListener {
    override fun onClick(view: View) {
        when (viewId) {
            CREATE_CLICK_ACTION -> {
                if (fragment.viewModel != null && fragment.viewModel!!.conversationId != null
                    && fragment.viewModel!!.startTime != null && fragment.viewModel!!.conversationId!!.value != null
                ) {
                    fragment.viewModel!!.createScheduledVideocall(fragment.viewModel!!.nickname,
                        fragment.viewModel!!.conversationId!!.value!!, fragment.viewModel!!.startTime!!)
                }
            }
            CANCEL_CLICK_ACTION -> if (fragment.activity != null && fragment.activity is SchedulingFromChatActivity) {
                (fragment.activity as SchedulingFromChatActivity).finish()
            } else {
                // The !! throws if the fragment is no longer attached to an activity.
                fragment.activity!!.supportFragmentManager.popBackStackImmediate()
            }
            else -> {
                // The dialog opens on today's date, reading Calendar.MONTH as the zero-based month
                // DatePickerDialog expects. The same Calendar and START_VIDEOCALL_DATE go to
                // DatePickerListener, which handles the chosen date.
                val startCal = Calendar.getInstance()
                val sdfDate = DatePickerListener(startCal, fragment, START_VIDEOCALL_DATE)
                DatePickerDialog(fragment.context!!, R.style.TimePicker, sdfDate, startCal.get(Calendar.YEAR), startCal.get(
                    Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
    }

    companion object {
        private const val CREATE_CLICK_ACTION = 0
        private const val CANCEL_CLICK_ACTION = 1
        private const val START_VIDEOCALL_DATE = 2
    }
}
