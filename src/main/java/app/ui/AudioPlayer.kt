/*
 * Wraps one lazily created MediaPlayer so screens can load a URL, play, pause, seek and get
 * progress through a PlaybackCallbacks listener. prepare resets the player and starts an
 * asynchronous prepare. When it finishes, PreparedListener sets prepared and, if a listener is
 * set, calls resume. resume starts playback and schedules reportProgress once per second on a
 * single-thread executor. Progress, start and end events go to the first non-null of
 * pendingHolder, pendingWidgetHolder and pendingMenuHolder, or to the plain callbacks when none is
 * set. Pause, reset and completion shut the executor down through release.
 */
package app.ui

import android.content.Context
import android.media.MediaPlayer
import app.chat.ChatAdapter
import app.chat.ChatThreadAdapter
import app.chat.MessagesAdapter
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class AudioPlayer(context: Context) {
    var mediaPlayer: MediaPlayer? = null
    var scheduler: ScheduledExecutorService? = null
    var progressTask: Runnable? = null
    var listener: PlaybackCallbacks? = null
    var pendingHolder: ChatAdapter.MessageViewHolder? = null
    var pendingWidgetHolder: ChatThreadAdapter.ChatViewHolder? = null
    var pendingMenuHolder: MessagesAdapter.MessageViewHolder? = null
    var prepared = false

    /**
     * Creates the player only once and attaches CompletionListener with type 0, so the end of
     * playback comes back to this instance.
     */
    fun initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnCompletionListener(
                CompletionListener(this, 0)
            )
        }
    }

    val isPlaying: Boolean
        get() = if (mediaPlayer != null) {
            mediaPlayer!!.isPlaying
        } else false

    fun prepare(url: String) {
        // Cleared first so that, until onPrepared fires for the new source, resume takes its
        // unprepared branch and starts no ticker.
        prepared = false
        if (mediaPlayer == null) {
            initPlayer()
        }
        try {
            // reset puts the player back in the idle state that setDataSource needs. A failure
            // here is only printed, and preparation is still attempted below.
            mediaPlayer!!.reset()
            mediaPlayer!!.setDataSource(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            mediaPlayer!!.setOnPreparedListener(
                PreparedListener(this)
            )
            if (!prepared) {
                mediaPlayer!!.prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The names the content detail screen uses: with a listener set, a prepared source starts
    // playing by itself.
    val isPrepared: Boolean get() = prepared
    fun play(url: String) = prepare(url)

    fun pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                // release(false) stops the ticker but sends no zero position, so the holder keeps
                // its shown place while paused.
                release(false)
                if (listener != null) {
                    listener!!.onStateChange(1) // paused
                }
            }
        }
    }

    fun resume() {
        if (mediaPlayer != null) {
            if (!mediaPlayer!!.isPlaying) {
                if (prepared) {
                    mediaPlayer!!.start()
                    if (listener != null) {
                        listener!!.onStateChange(0) // playing
                    }
                    // A new executor is needed on each resume because release shuts down and nulls
                    // the old one. A zero initial delay sends the first tick at once, then one
                    // every 1000 ms.
                    if (scheduler == null) {
                        scheduler = Executors.newSingleThreadScheduledExecutor()
                    }
                    if (progressTask == null) {
                        progressTask = Runnable { reportProgress() }
                    }
                    try {
                        scheduler!!.scheduleAtFixedRate(
                            progressTask,
                            0, 1000, TimeUnit.MILLISECONDS
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        mediaPlayer!!.start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Forgets preparation as well as the source, so playback has to go through prepare again.
     * release(true) also sends position 0 to the current target.
     */
    fun reset() {
        if (mediaPlayer != null) {
            mediaPlayer!!.reset()
            prepared = false
            release(true)
            if (listener != null) {
                listener!!.onStateChange(2) // reset
            }
        }
    }

    fun seekTo(progress: Int) {
        if (mediaPlayer != null) {
            mediaPlayer!!.seekTo(progress)
        }
    }

    fun stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
        }
    }

    /**
     * Does nothing unless a scheduler exists, so a call after pause, or a second call, sends no
     * zero. With clearProgress, 0 goes to the target reportProgress would pick: for example, with
     * only pendingWidgetHolder set it calls onWidgetHolderProgress(holder, 0).
     */
    fun release(clearProgress: Boolean) {
        if (scheduler != null) {
            scheduler!!.shutdownNow()
            scheduler = null
            progressTask = null
            if (listener != null && clearProgress) {
                val holderNorm = pendingHolder
                val holderChat = pendingWidgetHolder
                val holderSrch = pendingMenuHolder
                if (holderNorm != null) {
                    listener!!.onHolderProgress(holderNorm, 0)
                } else if (holderChat != null) {
                    listener!!.onWidgetHolderProgress(holderChat, 0)
                } else if (holderSrch != null) {
                    listener!!.onMenuHolderProgress(holderSrch, 0)
                } else {
                    listener!!.onSeek(0)
                }
            }
        }
    }

    /**
     * One progress tick: the playing position goes to the first pending holder, as in release,
     * or to onSeek when none is set.
     */
    fun reportProgress() {
        // Runs on the scheduler thread and returns without a report when the player or the
        // listener is null.
        val position = mediaPlayer?.currentPosition ?: return
        val cb = listener ?: return
        val holderNorm = pendingHolder
        val holderChat = pendingWidgetHolder
        val holderSrch = pendingMenuHolder
        if (holderNorm != null) {
            cb.onHolderProgress(holderNorm, position)
        } else if (holderChat != null) {
            cb.onWidgetHolderProgress(holderChat, position)
        } else if (holderSrch != null) {
            cb.onMenuHolderProgress(holderSrch, position)
        } else {
            cb.onSeek(position)
        }
    }

    init {
        initPlayer()
    }
}
