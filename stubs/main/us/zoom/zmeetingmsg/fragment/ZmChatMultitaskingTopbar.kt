// Stand-in for the video SDK's ZmChatMultitaskingTopbar dialog-button handler; only the member the app calls.
package us.zoom.zmeetingmsg.fragment

import android.content.DialogInterface

class ZmChatMultitaskingTopbar {
    companion object {
        /** Handles a click on a dialog button: closes the dialog. */
        @JvmStatic
        fun k(owner: ZmChatMultitaskingTopbar, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
