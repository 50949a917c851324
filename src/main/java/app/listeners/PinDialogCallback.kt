package app.listeners

import android.content.Intent
import app.ui.FingerprintAuthCallback
import com.dallario.ifeeltherapist.activities.PinLockActivity
import java.security.SecureRandom

class PinDialogCallback(val activity: PinLockActivity) : FingerprintAuthCallback.FingerprintResultListener {

    override fun onFailure() {
        //no op
    }

    override fun onSuccess() {

        val action = activity.action!!

        if(action.equals("save", ignoreCase = true)) {
            // Gives a four-digit PIN from 1000 to 9999, stored as its digits.
            val pin = (SecureRandom().nextDouble() * 9000 + 1000).toInt()
            activity.obfuscatedPreferences.write("pin", "$pin")
            val intent = Intent(activity, PinLockActivity::class.java)
            intent.putExtra("action", "confirm")
            activity.startActivity(intent)
        }

        // Runs in both branches; for save, the confirm screen is already started.
        activity.finish()
    }

}
