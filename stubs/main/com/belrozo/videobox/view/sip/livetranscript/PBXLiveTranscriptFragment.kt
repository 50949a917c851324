// Stand-in for the video SDK's PBXLiveTranscriptFragment dialog-button handler; only the member the app calls.
package com.belrozo.videobox.view.sip.livetranscript

import android.content.DialogInterface

class PBXLiveTranscriptFragment {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun c(owner: PBXLiveTranscriptFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
