package app.listeners

import app.messaging.TokenResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dallario.ifeeltherapist.activities.IdentityActivity

class TokenCompleteListener(private val activity: IdentityActivity) : OnCompleteListener<Any?> {

    override fun onComplete(task: Task<Any?>) {
        with(activity) {

            if (!task.isSuccessful) {
                task.exception
            } else {
                // Assumes a successful task yields a TokenResult; any other result type throws
                // ClassCastException here.
                val token = (task.result as TokenResult).token
                model.sendFirebaseToken(token)
            }
        }
    }

}
