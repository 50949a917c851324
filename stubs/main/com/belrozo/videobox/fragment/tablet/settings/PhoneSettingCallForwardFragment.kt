// Stand-in for the video SDK's PhoneSettingCallForwardFragment dialog-button handler; only the member the app calls.
package com.belrozo.videobox.fragment.tablet.settings

import android.content.DialogInterface
import kotlin.jvm.functions.Function0

class PhoneSettingCallForwardFragment {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun c(owner: Function0<Unit>, dialog: DialogInterface, which: Int) {
            owner.invoke()
            dialog.dismiss()
        }
    }
}
