// Stand-in for the video SDK's MMDraftsFragment dialog-button handler; only the member the app calls.
package us.zoom.zimmsg.draft

import android.content.DialogInterface

class MMDraftsFragment {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun c(owner: MMDraftsFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
