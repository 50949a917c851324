/*
 * On any change, restarts IdentityActivity with wiped state. It copies up to three flags from the
 * model's preferences into the new intent and removes four credential entries from a second store.
 * It then clears the first store and the app's user, starts the new screen and finishes the
 * current one.
 */
package app.listeners

import android.content.Intent
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.activities.IdentityActivity
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences

class IdentityObserver(private val activity: IdentityActivity) : Observer<Any?> {

    override fun onChanged(t: Any?) = with(activity) {
        val intent = Intent(activity, IdentityActivity::class.java)

        val preferences = model.preferences!!

        // Flags must be read before the clear below. Absent keys are simply not passed.
        if (preferences.contains("firstTime")) {
            intent.putExtra("firstTime", preferences.read("firstTime"))
        }
        if (preferences.contains("hasLogged")) {
            intent.putExtra("hasLogged", preferences.read("hasLogged"))
        }
        if (preferences.contains("environment")) {
            intent.putExtra("environment", preferences.read("environment"))
        }

        val secondPreferences = ObfuscatedPreferences(
                App.accessor.application(),
                "uadsfgnoisuyfgisudfgaopsadfjuneingaeq",
                "<CREDENTIALS_KEY>")
        secondPreferences.removeValue("user")
        secondPreferences.removeValue("pass")
        secondPreferences.removeValue("token")
        secondPreferences.removeValue("token_created")

        // Because commit writes synchronously, the store is already empty when the new activity
        // starts.
        preferences.preferences!!.edit().clear().commit()
        App.getInstance().clearUser()

        startActivity(intent)
        finish()
    }
}
