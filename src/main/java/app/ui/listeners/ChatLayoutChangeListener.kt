/*
 * Watches a view's layout and, whenever its bottom edge moves up between two layout passes,
 * schedules a ChartUpdateTask on the chat fragment's recycler view, handing it the fragment and
 * the same message list this listener was built with.
 */
package app.ui.listeners

import android.view.View
import com.dallario.ifeeltherapist.fragments.ChatFragment
import chat.ChatMessage

class ChatLayoutChangeListener : View.OnLayoutChangeListener {
    private var chatFragment: ChatFragment
    private var messages: ArrayList<ChatMessage>

    constructor(chatFragment: ChatFragment, messages: ArrayList<ChatMessage>) {
        this.chatFragment = chatFragment
        this.messages = messages
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // The layout got shorter: run the update on the list after a short delay
        if (bottom < oldBottom) {
            // The task runs on the recycler view's message queue after 100 ms. Because the
            // comparison is strict, an unchanged or taller layout schedules nothing.
            chatFragment.recyclerView.postDelayed(ChartUpdateTask(chatFragment, messages, 0), 100)
        }
    }
}
