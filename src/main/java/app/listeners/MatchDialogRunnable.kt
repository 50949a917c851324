/*
 * Shows a user matched dialog on the given activity. The dialog's listener opens the chat with the
 * matched patient.
 */
package app.listeners

import android.app.Dialog
import app.ui.AchievementDialog
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity

//displays the user matched dialog
class MatchDialogRunnable(private val activity: BaseActivity, private val nickname: String, private val channelId: Int, private val conversationName: String, private val patientId: Int) : Runnable {

    override fun run() = with(activity) {
        var dialog: Dialog? = null

        // The dialog is built only when the app reports a current activity. Otherwise it stays
        // null and nothing is shown.
        App.accessor.current()?.let {
            val message = getString(R.string.user_matched_text, nickname)
            val title = getString(R.string.user_matched_title)

            val listener = OpenChatListener(this, channelId, conversationName, patientId, nickname)

            dialog = AchievementDialog(
                this,
                this,
                R.layout.custom_dialog,
                message,
                title,
                "userMatched",
                null,
                null,
                null,
                listener
            )
        }

        // Skipping a finishing activity avoids attaching a dialog to a closing window, and the
        // isShowing check prevents showing it twice.
        if(!isFinishing && dialog != null && !dialog!!.isShowing) dialog!!.show()
    }

}
