package app.listeners

import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.ConversationsListFragment
import org.json.JSONObject

/**
 * A new patient was matched: refreshes a shown conversations list, then shows the match dialog.
 * jsonShow needs int conversation_id and user_id and string nickname and channel_name.
 */
class UserMatchedRunnable(private val baseActivity: BaseActivity, private val jsonShow: String) : Runnable {

    override fun run() {
        // Nothing happens unless the manager holds a non-null first fragment.
        if (baseActivity.supportFragmentManager.fragments.size > 0) {
            val fragment: Fragment = baseActivity.supportFragmentManager.fragments[0]
            // Only an attached ConversationsListFragment is refreshed; other fragments are left alone.
            if (fragment.activity != null && fragment is ConversationsListFragment) {
                fragment.refreshList(null, true, null)
            }
            // No dialog once the activity is finishing.
            if (!baseActivity.isFinishing) {
                val obj = JSONObject(jsonShow)
                MatchDialogRunnable(baseActivity, obj.getString("nickname"), obj.getInt("conversation_id"),
                    obj.getString("channel_name"), obj.getInt("user_id")).run()
            }
        }
    }
}
