/*
 * Routes a dialog button press to one of many handlers, picked by the integer type fixed at
 * construction. The owner is cast to whatever that case expects and passed on with the dialog and
 * the pressed button. If the owner does not match the type, the cast throws ClassCastException at
 * click time. MessageDialogFragment uses type 0 so that its OK button just dismisses it.
 */
package app.ui

import android.app.Activity
import android.content.DialogInterface
import com.belrozo.videobox.fragment.tablet.settings.PhoneSettingCallForwardFragment
import com.belrozo.videobox.view.sip.PhonePBXTabFragment
import com.belrozo.videobox.view.sip.emergencycall.EmergencyCallNewLocFragment
import com.belrozo.videobox.view.sip.emergencycall.EmergencyCallSelectLocFragment
import com.belrozo.videobox.view.sip.livetranscript.PBXLiveTranscriptFragment
import com.belrozo.videobox.view.sip.p2t.PTTChannelDetailFragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import us.zoom.captions.ui.ZmRequestCaptionsDialog
import us.zoom.captions.ui.a_2
import us.zoom.captions.ui.b_2
import us.zoom.feature.pbo.ui.ZmPBOUI
import us.zoom.zimmsg.draft.MMDraftsFragment
import us.zoom.zimmsg.filecontent.MMSessionFilesFragment
import us.zoom.zmeetingmsg.fragment.ZmChatMultitaskingTopbar

class DialogActionListener (val owner: Any, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any type not listed, including negatives and values above 12, falls to the last branch.
        // A wrong type code therefore reaches that handler instead of failing here.
        when (type) {
            0 -> (owner as MessageDialogFragment).dismiss()
            // For types 1 and 3 the owner is a function value. Only the Function0 or Function2
            // interface is checked at runtime, not its type arguments.
            1 -> PhoneSettingCallForwardFragment.c(owner as Function0<Unit>, dialog, which)
            2 -> PhonePBXTabFragment.i(owner as PhonePBXTabFragment, dialog, which)
            3 -> EmergencyCallNewLocFragment.g(owner as Function2<Int, String, Unit?>, dialog, which)
            4 -> EmergencyCallSelectLocFragment.c(owner as EmergencyCallSelectLocFragment, dialog, which)
            5 -> PBXLiveTranscriptFragment.c(owner as PBXLiveTranscriptFragment, dialog, which)
            6 -> PTTChannelDetailFragment.k(owner as PTTChannelDetailFragment, dialog, which)
            7 -> ZmRequestCaptionsDialog.f(owner as ZmRequestCaptionsDialog, dialog, which)
            8 -> a_2.c(owner as Activity, dialog, which)
            9 -> b_2.f(owner as b_2, dialog, which)
            10 -> ZmPBOUI.b(owner as ZmPBOUI, dialog, which)
            11 -> MMDraftsFragment.c(owner as MMDraftsFragment, dialog, which)
            12 -> MMSessionFilesFragment.b_2.f(owner as MMSessionFilesFragment.b_2?, dialog, which)
            else ->
                ZmChatMultitaskingTopbar.k(
                    owner as ZmChatMultitaskingTopbar,
                    dialog, which)
        }
    }
}
