// Stand-in for the video SDK's EmergencyCallSelectLocFragment dialog-button handler; only the member the app calls.
package com.belrozo.videobox.view.sip.emergencycall

import android.content.DialogInterface

class EmergencyCallSelectLocFragment {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun c(owner: EmergencyCallSelectLocFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
