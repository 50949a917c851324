// Stand-in for the video SDK's ZmRequestCaptionsDialog dialog-button handler; only the member the app calls.
package us.zoom.captions.ui

import android.content.DialogInterface

class ZmRequestCaptionsDialog {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun f(owner: ZmRequestCaptionsDialog, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
