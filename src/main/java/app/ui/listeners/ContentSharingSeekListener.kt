/*
 * Tracks the position the user drags the seek bar to and flags the detail fragment as seeking
 * while the touch lasts. On release it seeks the fragment's audio player there and writes that
 * position into the initial label.
 */
package app.ui.listeners

import android.widget.SeekBar
import com.dallario.ifeeltherapist.fragments.ContentSharingDetailFragment

class ContentSharingSeekListener(
        val fragment: ContentSharingDetailFragment
) : SeekBar.OnSeekBarChangeListener {

    var progress: Int = 0

    override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Only user drags update the stored value, so progress set from code does not change
            // where the release seeks to.
            this.progress = progress
        }
    }

    override fun onStartTrackingTouch(seek: SeekBar) {
        fragment.userSeeking = true
    }

    override fun onStopTrackingTouch(seek: SeekBar) {
        fragment.userSeeking = false
        if (null != fragment.audioPlayer) fragment.audioPlayer?.seekTo(progress)

        // Show the selected position as mm:ss
        val seconds = progress / 1000 % 60
        // For example, a progress of 125000 gives 2 minutes and 5 seconds, shown as 02:05.
        val minutes = progress / 1000 / 60

        fragment.initial.text = String.format("%02d:%02d", minutes, seconds)
    }
}
