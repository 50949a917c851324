/*
 * Receives the Firebase installation token result for IdentityActivity. A successful token goes to
 * the activity's model; a failed request is only logged.
 */
package app.listeners

import android.util.Log
import com.google.firebase.installations.InstallationTokenResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dallario.ifeeltherapist.activities.IdentityActivity

class TokenCompleteListener(private val activity: IdentityActivity) : OnCompleteListener<InstallationTokenResult> {

    override fun onComplete(task: Task<InstallationTokenResult>) {
        with(activity) {

            if (!task.isSuccessful) {
                Log.w("TokenCompleteListener", "Installation token request failed", task.exception)
            } else {
                // The result is read only after success, when it holds the token.
                val token = task.result.token
                model.sendFirebaseToken(token)
            }
        }
    }

}
