// Stand-in for the video SDK's MMSessionFilesFragment and its dialog-button handler b_2; only the members the app calls.
package us.zoom.zimmsg.filecontent

import android.content.DialogInterface

class MMSessionFilesFragment {
    class b_2 {
        companion object {
            /** Handles a click on a dialog button: closes the dialog. */
            @JvmStatic
            fun f(owner: b_2?, dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
    }
}
