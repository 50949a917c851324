package app.ui

import android.view.View

/**
 * Buttons of [CustomDialogFragment]: action 0 closes the dialog and runs the shared
 * CustomDialogFragment.listener, any other action only closes it.
 */
class CustomDialogClickListener(private val owner: CustomDialogFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        owner.dismissAllowingStateLoss()
        if (action == 0) {
            CustomDialogFragment.listener?.onClick()
        }
    }
}
