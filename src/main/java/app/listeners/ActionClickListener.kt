/*
 * Runs one of three behaviours for a click, chosen by the action code. Each branch casts the host
 * to the activity it expects, so a host of another type makes the cast throw.
 */
package app.listeners

import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dallario.ifeeltherapist.activities.BroadcastingActivity
import com.dallario.ifeeltherapist.activities.DevModeWatcher
import com.dallario.ifeeltherapist.activities.MainActivity
import com.dallario.ifeeltherapist.activities.PinLockActivity

class ActionClickListener(private val host: AppCompatActivity, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            // closes the broadcasting screen
            0 -> {
                with(host as BroadcastingActivity) {

                    finish()

                }
            }

            // counts taps and reveals the developer password field after seven
            1 -> {
                with(host as MainActivity) {

                    // The count lives in the view model. Each tap schedules its own reset three
                    // seconds later, so the first tap's reset clears the count unless seven taps
                    // land within three seconds of it.
                    viewModel.tapCount++

                    if (viewModel.tapCount >= 7 && passDevInput.visibility != View.VISIBLE) {
                        passDevInput.visibility = View.VISIBLE
                        passDevInput.addTextChangedListener(DevModeWatcher(this))
                    }

                    val handler = Handler()
                    handler.postDelayed(ResetTapCountRunnable(this), 3000)

                }
            }

            // drops the stored pin and closes the pin screen
            else -> {

                // Any code other than 0 or 1 reaches this branch.
                with(host as PinLockActivity) {
                    obfuscatedPreferences.remove("pin")
                    finish()
                }
            }
        }
    }

}
