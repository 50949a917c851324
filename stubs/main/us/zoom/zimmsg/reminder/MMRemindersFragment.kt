// Stand-in for the video SDK's MMRemindersFragment playback-completion handler; only the member the app calls.
package us.zoom.zimmsg.reminder

import android.media.MediaPlayer

class MMRemindersFragment {
    companion object {
        /** Playback has finished: frees the player. */
        @JvmStatic
        fun f(owner: MMRemindersFragment, player: MediaPlayer?) {
            player?.reset()
        }
    }
}
