/*
 * Either animates the score text between a three-line preview and its full length (mode 0) or
 * leaves the screen through Back (any other mode).
 */
package app.ui.listeners

import android.animation.ObjectAnimator
import android.view.View
import com.dallario.ifeeltherapist.fragments.RecurringSurveyScoreFragment

class RecurringSurveyScoreClickListener(private val fragment: RecurringSurveyScoreFragment, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // Toggle between the collapsed (3 lines) and the fully expanded score text
                val scoreText = fragment.scoreText
                // Animating maxLines steps it over 200 ms, for example from 3 up to a lineCount of
                // 8. Any current value other than 3 collapses back to 3.
                ObjectAnimator.ofInt(scoreText, "maxLines", if (scoreText.maxLines == 3) scoreText.lineCount else 3).setDuration(200).start()
            }
            else -> fragment.requireActivity().onBackPressed()

        }
    }
}
