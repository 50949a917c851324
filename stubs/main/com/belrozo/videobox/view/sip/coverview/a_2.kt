// Stand-in for the video SDK's a_2 playback-completion handler; only the member the app calls.
package com.belrozo.videobox.view.sip.coverview

import android.media.MediaPlayer

class a_2 {
    companion object {
        /** Playback has finished: frees the player. */
        @JvmStatic
        fun b(owner: a_2, player: MediaPlayer?) {
            player?.reset()
        }
    }
}
