/*
 * Handles MediaPlayer completion according to a type code fixed at construction. Code 0 treats the
 * target as an AudioPlayer. Any other code casts the target to another class and passes it, with
 * the player, to a static method of that class. A code that doesn't match the target's class fails
 * with a ClassCastException.
 */
package app.ui

import android.media.MediaPlayer
import us.zoom.zimmsg.reminder.MMRemindersFragment

class CompletionListener(private val target: Any, private val type: Int) :
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        when (type) {
            0 -> {
                val player = target as AudioPlayer
                // release(true) runs before the state callback, so the finished target receives
                // position 0 first and state 3 after.
                player.release(true)
                val cb = player.listener
                if (cb != null) {
                    val voiceHolder = player.pendingHolder
                    val chatHolder = player.pendingWidgetHolder
                    val menuHolder = player.pendingMenuHolder
                    // 3: playback completed
                    if (voiceHolder != null) {
                        cb.onStateChange(3)
                        cb.onHolderEnd(voiceHolder)
                    } else if (chatHolder != null) {
                        cb.onStateChange(3)
                    } else if (menuHolder != null) {
                        cb.onStateChange(3)
                    } else {
                        cb.onStateChange(3)
                        cb.onCompleted()
                    }
                }
            }
            1 -> {
                com.belrozo.videobox.view.sip.coverview.a_2.b(
                    target as com.belrozo.videobox.view.sip.coverview.a_2, mp)
            }
            else -> {
                MMRemindersFragment.f(target as MMRemindersFragment, mp)
            }
        }
    }

}
