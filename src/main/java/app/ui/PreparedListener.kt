/*
 * Marks its AudioPlayer as prepared when asynchronous preparation finishes. If a listener is set,
 * it starts playback through resume and announces the duration and position 0 to the first pending
 * holder, or to onDuration and onSeek when none is set. Without a listener, playback doesn't
 * start.
 */
package app.ui

import android.media.MediaPlayer

class PreparedListener(private val owner: AudioPlayer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        owner.prepared = true
        val d = owner.mediaPlayer!!.duration
        val cb = owner.listener
        if (cb != null) {
            // resume runs before the start callbacks, so the listener sees state 0, and possibly a
            // first progress tick, before the holder's start call.
            owner.resume()
            val voiceHolder = owner.pendingHolder
            val chatHolder = owner.pendingWidgetHolder
            val menuHolder = owner.pendingMenuHolder
            if (voiceHolder != null) {
                cb.onHolderStart(voiceHolder, d)
                cb.onHolderProgress(voiceHolder, 0)
            } else if (chatHolder != null) {
                cb.onWidgetHolderStart(chatHolder, d)
                cb.onWidgetHolderProgress(chatHolder, 0)
            } else if (menuHolder != null) {
                cb.onMenuHolderStart(menuHolder, d)
                cb.onMenuHolderProgress(menuHolder, 0)
            } else {
                cb.onDuration(d)
                cb.onSeek(0)
            }
        }
    }

}
