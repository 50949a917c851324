/*
 * Stores the clicked mood on the fragment and asks the view model to select that mood's id for the
 * fragment's patient.
 */
package app.ui.listeners

import app.chat.MoodAdapter
import com.dallario.ifeeltherapist.domain.MoodBO
import com.dallario.ifeeltherapist.fragments.InsightsFragment

class InsightsMoodListener(val fragment: InsightsFragment) : MoodAdapter.OnMoodClickListener{
    override fun onMoodClick(mood: MoodBO) {
            fragment.currentMood=mood
            fragment.viewModel.selectMood(fragment.viewModel.patientId,mood.id.toInt())
    }
}
