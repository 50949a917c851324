/*
 * Opens one of two patient screens on click, passing the patient id from the fragment's view
 * model: kind 0 starts ScoreActivity and any other kind starts AchievementsActivity.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import com.dallario.ifeeltherapist.activities.AchievementsActivity
import com.dallario.ifeeltherapist.activities.ScoreActivity
import com.dallario.ifeeltherapist.fragments.InsightsFragment

class InsightsClickListener(
        private val fragment :InsightsFragment,
        private val kind :Int
): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.apply {
            when (kind) {
                0 -> {
                    val intent = Intent(activity, ScoreActivity::class.java)
                            .apply {
                                putExtra("patientId", viewModel.patientId)
                            }
                    startActivity(intent)
                }
                else -> {
                    val intent = Intent(activity, AchievementsActivity::class.java)
                            .apply {
                                // The extra key here is "patient_id", while the score screen gets
                                // "patientId"; each key must match the name the receiving activity
                                // reads.
                                putExtra("patient_id", viewModel.patientId)
                            }
                    startActivity(intent)
                }
            }
        }
    }
}
