// Stand-in for the video SDK's ZmPBOUI dialog-button handler; only the member the app calls.
package us.zoom.feature.pbo.ui

import android.content.DialogInterface

class ZmPBOUI {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun b(owner: ZmPBOUI, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
