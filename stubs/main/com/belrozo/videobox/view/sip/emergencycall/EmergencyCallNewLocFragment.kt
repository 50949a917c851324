// Stand-in for the video SDK's EmergencyCallNewLocFragment dialog-button handler; only the member the app calls.
package com.belrozo.videobox.view.sip.emergencycall

import android.content.DialogInterface
import kotlin.jvm.functions.Function2

class EmergencyCallNewLocFragment {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun g(owner: Function2<Int, String, Unit?>, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
