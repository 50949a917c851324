// Stand-in for the video SDK's PTTChannelDetailFragment dialog-button handler; only the member the app calls.
package com.belrozo.videobox.view.sip.p2t

import android.content.DialogInterface

class PTTChannelDetailFragment {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun k(owner: PTTChannelDetailFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
