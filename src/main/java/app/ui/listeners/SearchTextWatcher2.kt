/*
 * Shows and enables the search fragment's search control only while the watched text is non-empty.
 * When the field is cleared, the control is hidden with GONE so it takes no layout space.
 */
package app.ui.listeners

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dallario.ifeeltherapist.fragments.SearchMessagesFragment

class SearchTextWatcher2 : TextWatcher {
    private var fragment: SearchMessagesFragment

    constructor(fragment: SearchMessagesFragment) {
        this.fragment = fragment
    }

    /**
     * Unused, but the interface requires all three callbacks.
     */
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Checked on each change, so deleting the last character hides the control at once.
        if (charSequence.length > 0) {
            fragment.search.isEnabled = true
            fragment.search.visibility = View.VISIBLE
        } else {
            fragment.search.isEnabled = false
            fragment.search.visibility = View.GONE
        }
    }

    override fun afterTextChanged(editable: Editable) {
    }
}
