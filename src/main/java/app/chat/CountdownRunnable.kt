/*
 * Writes a fixed minutes:seconds label into one of three kinds of target, picked by an integer
 * code; the time is set at construction, so every run writes the same text.
 */
package app.chat

import app.chat.ChatThreadAdapter.ChatViewHolder
import app.chat.MessagesAdapter.MessageViewHolder as SearchResultViewHolder
import com.dallario.ifeeltherapist.fragments.ChatFragment

class CountdownRunnable : Runnable {
    // 0: chat holder, 1: search result holder, otherwise the chat fragment
    val activity: Int
    val target: Any
    private val min: Int
    private val sec: Int

    constructor(target: Any, min: Int, sec: Int, activity: Int) {
        this.activity = activity
        this.target = target
        this.min = min
        this.sec = sec
    }

    override fun run() {
        when (activity) {
             // For min 3 and sec 7 this writes "03:07"; a target that does not match the code
             // throws ClassCastException.
             0 -> (target as ChatViewHolder).initial.text = String.format("%02d:%02d", min, sec)
             1 -> (target as SearchResultViewHolder).initialText.text = String.format("%02d:%02d", min, sec)
             else -> (target as ChatFragment).initial.text = String.format("%02d:%02d", min, sec)
         }
    }
}
