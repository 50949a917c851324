/*
 * Handles a button click on an AchievementDialog, where type picks the behaviour. Every type
 * dismisses the dialog first. Types 1, 3 and any unlisted value then forward the click to the
 * dialog's listener.
 */
package app.ui

import android.view.View

class DialogButtonListener(val owner: AchievementDialog, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> owner.dismiss()

            1 -> {
                owner.dismiss()
                owner.listener?.onClick(view)
            }

            2 -> owner.dismiss()
            3 -> {
                owner.dismiss()
                // Unlike types 1 and else, a null listener here throws NullPointerException, and
                // it does so after the dialog is already dismissed.
                owner.listener!!.onClick(view)
            }

            4, 5, 6, 7 -> owner.dismiss()
            else -> {
                owner.dismiss()
                owner.listener?.onClick(view)
            }
        }
    }
}
