// Stand-in for the video SDK's a_2 dialog-button handler; only the member the app calls.
package us.zoom.captions.ui

import android.content.DialogInterface

class a_2 {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun c(owner: android.app.Activity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
