/*
 * Routes clicks from a SelectionView: mode 0 calls the owner's callbacks.onClick, and any other
 * mode reads the clicked view's tag as an Int and passes it to itemListener.
 */
package app.chat

import android.view.View

class SelectionClickListener(
    private val owner: SelectionView,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (this.mode) {
            0 -> {
                if (owner.callbacks != null) {
                    owner.callbacks!!.onClick()
                }
            }
            else -> {
                val itemKey: Int = SelectionView.SelectionConstants.TAG_KEY
                if (owner.itemListener != null) {
                    // The view's tag must hold an Int; a missing or non-Int tag makes the cast
                    // throw.
                    owner.itemListener!!.onItemSelected(view.getTag() as Int)
                }
            }
        }
    }
}
