// Stand-in for the video SDK's b_2 dialog-button handler; only the member the app calls.
package us.zoom.captions.ui

import android.content.DialogInterface

class b_2 {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun f(owner: b_2, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
