/*
 * Passes long clicks on a SelectionView to its callbacks and always returns true, so each long
 * click counts as handled even when no callbacks are set.
 */
package app.chat

import android.view.View

class SelectionLongClickListener(private val owner: SelectionView) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        if (owner.callbacks != null) {
            owner.callbacks!!.onLongClick()
        }
        return true
    }
}
