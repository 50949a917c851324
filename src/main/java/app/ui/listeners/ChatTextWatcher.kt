/*
 * Forwards every change of the chat input to ChatFragment.updateSendButton, passing true when the
 * text is now empty or only whitespace; the other two callbacks do nothing.
 */
package app.ui.listeners

import android.text.Editable
import android.text.TextWatcher
import com.dallario.ifeeltherapist.fragments.ChatFragment
import java.util.Objects

class ChatTextWatcher(val fragment: ChatFragment) : TextWatcher {

    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val isBlank = Objects.toString(s).isBlank()
        fragment.updateSendButton(isBlank)
    }
}
