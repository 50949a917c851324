/*
 * Routes LiveData updates from the insights screen to the UI, with one observer class serving
 * three streams chosen by mode. Mode 0 expects a list and opens a factors dialog built around it.
 * Mode 1 passes a nullable status string to the host activity. Any other mode reads a Boolean that
 * shows or hides the progress indicator.
 */
package app.ui.listeners

import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.InsightsFragment
import app.ui.AchievementDialog
import ui.adapter.FactorAdapter

class InsightsObserver(private val fragment: InsightsFragment, private val mode: Int) : Observer<Any?> {
    override fun onChanged(data: Any?) {
        when (mode) {
            0-> {
                (data as List<Nothing>).let {
                    val activity = fragment.requireActivity()
                    val baseActivity = fragment.activity as BaseActivity
                    // currentMood is read through safe calls, so with no mood the title gets a
                    // null body argument and the dialog receives null color and image.
                    val title = fragment.getString(R.string.insights_popup_title, fragment.currentMood?.body)
                    AchievementDialog(
                        activity, baseActivity, R.layout.dialog_insights_factors,
                        null, title, "insights",
                        FactorAdapter(fragment.requireActivity().layoutInflater, it, fragment.requireActivity()),
                        fragment.currentMood?.color,
                        fragment.currentMood?.image,
                        null
                    ).show()
                }
            }
                1-> {
                    (data as String?).run {
                        (fragment.activity as BaseActivity).showSyncStatus(this)
                    }
                }
                    else-> {
                        (data as Boolean).run {
                            // A null value fails the cast to Boolean and throws, so this stream
                            // must only ever emit true or false.
                            if (data) {
                                (fragment.activity as BaseActivity).showProgress()
                            } else {
                                (fragment.activity as BaseActivity).hideProgress()
                            }
                        }
                    }
                }
    }
}
