/*
 * Handles both buttons of NoConnectionDialog using the code given at construction, not the
 * platform's which argument. Code 0 finishes the activity and those below it with the same
 * affinity, then dismisses the dialog. Any other code opens the system settings screen.
 */
package app.ui

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

class DialogClickListener(
    private val owner: NoConnectionDialog,
    private val which: Int
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (this.which) {
            0 -> {
                owner.activity?.finishAffinity()
                owner.dismissAllowingStateLoss()
            }
            else -> {
                owner.startActivityForResult(Intent(Settings.ACTION_SETTINGS), 0)
            }
        }
    }

}
