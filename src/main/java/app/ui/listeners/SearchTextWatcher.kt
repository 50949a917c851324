/*
 * Shows the fragment's delete button only while the search text has non-blank content, checking
 * after each edit; the before and during callbacks do nothing.
 */
package app.ui.listeners

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.dallario.ifeeltherapist.fragments.BroadcastingSelectPatientsFragment

class SearchTextWatcher(
        private val fragment: BroadcastingSelectPatientsFragment): TextWatcher{
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {
        if(s != null) {
            // Trimmed length ignores leading and trailing whitespace, so "  " gives 0 and hides
            // the button, while " a " gives 1 and shows it.
            if (TextUtils.getTrimmedLength(s) > 0) {
                fragment.deleteButton.visibility = View.VISIBLE
            } else {
                fragment.deleteButton.visibility = View.GONE
            }
        } else {
            fragment.deleteButton.visibility = View.GONE
        }
    }
}
