/*
 * Opens the chat for a tapped conversation row, passing the patient's channel id twice, the id as
 * a string, the nickname, and the whole PatientBO serialised to JSON with Gson. A missing channel
 * id or nickname throws through the !! operators.
 */
package app.ui.listeners

import app.chat.ConversationAdapter
import com.google.gson.Gson
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.ConversationsListFragment

class ConversationSelectListener(private val fragment: ConversationsListFragment): ConversationAdapter.OnConversationClickListener {
    override fun onItemClick(position: Int, list: List<PatientBO>) {
        fragment.openChat(list[position].conversationWithTherapist?.channelId!!,
            list[position].conversationWithTherapist?.channelId!!,
            "" + list[position].id, list[position].nickname!!, Gson().toJson(list[position]))
    }
}
