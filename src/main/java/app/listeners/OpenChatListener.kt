/*
 * On click, reopens MainActivity with the chosen channel and patient as extras, then finishes the
 * current activity.
 */
package app.listeners

import android.content.Intent
import android.view.View
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.MainActivity

class OpenChatListener(private val activity: BaseActivity, private val channelId: Int, private val conversationName: String, private val patientId: Int, private val nickname: String) : View.OnClickListener {

    override fun onClick(v: View?) = with(activity) {
        //closes list and opens new chat
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        // This extra uses its own name as its value. The extras after it carry the chat's channel
        // and patient.
        intent.putExtra("listAndChat", "listAndChat")
        intent.putExtra("channelId", channelId)
        intent.putExtra("channelName", conversationName)
        intent.putExtra("patientId", patientId)
        intent.putExtra("patientNickname", nickname)
        startActivity(intent)
        finish()

    }

}
