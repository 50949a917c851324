/*
 * When run, zeroes the view model's tap count, which ends the current tap sequence.
 */
package app.listeners

import com.dallario.ifeeltherapist.activities.MainActivity

class ResetTapCountRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.viewModel.tapCount = 0
    }

}
