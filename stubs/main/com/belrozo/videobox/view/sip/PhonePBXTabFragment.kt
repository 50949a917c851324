// Stand-in for the video SDK's PhonePBXTabFragment dialog-button handler; only the member the app calls.
package com.belrozo.videobox.view.sip

import android.content.DialogInterface

class PhonePBXTabFragment {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun i(owner: PhonePBXTabFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
