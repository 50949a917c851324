/*
 * Forwards a click on a selected patient's row or delete icon to the owning adapter's
 * clickListener. Mode 0 and every other mode make the same call, so the receiver cannot tell which
 * view was tapped.
 */
package app.chat

import android.view.View

class SelectedItemClickListener(
    private val owner: SelectedPatientsAdapter,
    private val position: Int,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.mode) {
            0 -> {
                owner.clickListener.onItemClick(position)
            }
            else -> {
                owner.clickListener.onItemClick(position)
            }
        }
    }
}
