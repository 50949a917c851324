/*
 * Handles play and content clicks for several adapters. owner, multipartFilesAdapter and extra are
 * cast per type to an adapter, an item and a holder, so a caller passing other classes gets a cast
 * exception. Types 0, 2 and 3 run the same audio toggle against the adapter's audioPlayer. A
 * playing track is stopped, reset and re-prepared, the previously active row is switched back to
 * its play button, the clicked row becomes the active holder, and the audio is then prepared or
 * resumed. Type 1 passes an exercise and its type number to the content click listener.
 */
package app.chat

import android.view.View

import chat.ChatMessage
import com.dallario.ifeeltherapist.domain.ExerciseBO

import kotlin.jvm.internal.Ref


// Click listener shared by several screens; the type selects which action runs.
class ViewClickListener(val owner: Any?,
                        val multipartFilesAdapter: Any?, val extra: Any?, val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val adapter = owner as ChatAdapter
                val message = multipartFilesAdapter as ChatMessage
                val messageViewHolder = extra as ChatAdapter.MessageViewHolder
                // Computed before the when block and before pendingHolder changes. Example: row A
                // is paused and row B is clicked; pendingHolder is still A, so the value is true
                // and B prepares its own URL instead of resuming A's audio.
                val otherRowPaused = adapter.audioPlayer.pendingHolder !== messageViewHolder &&
                    !adapter.audioPlayer.isPlaying && !adapter.isPlaying
                when {
                    adapter.audioPlayer.isPlaying -> {
                        adapter.audioPlayer.stop()
                        adapter.audioPlayer.reset()
                        adapter.audioPlayer.prepare(message.audioUrl)
                    }
                    // This is the adapter's own flag, separate from the player's isPlaying; when
                    // set, it is cleared and the clicked URL is prepared.
                    adapter.isPlaying -> {
                        adapter.isPlaying = false
                        adapter.audioPlayer.prepare(message.audioUrl)
                    }
                }
                // Turns the previously active row back to its play button before the clicked row
                // takes over.
                if (adapter.audioPlayer.pendingHolder != null) {
                    adapter.audioPlayer.pendingHolder!!.audioPause.visibility = View.GONE
                    adapter.audioPlayer.pendingHolder!!.audioPlay.visibility = View.VISIBLE
                }
                adapter.audioPlayer.pendingHolder = messageViewHolder
                // The first click on a row prepares the audio and clears the flag. Later clicks
                // prepare again if another row's audio was left paused, otherwise they only resume,
                // and do nothing until the player is prepared.
                if (messageViewHolder.isSelectable) {
                    messageViewHolder.isSelectable = false
                    adapter.audioPlayer.prepare(message.audioUrl)
                } else {
                    if (otherRowPaused) {
                        adapter.audioPlayer.prepare(message.audioUrl)
                    } else if (adapter.audioPlayer.prepared) {
                        adapter.audioPlayer.resume()
                    }
                }
                // The clicked row always shows pause afterwards, even when neither prepare nor
                // resume ran.
                messageViewHolder.audioPlay.visibility = View.GONE
                messageViewHolder.audioPause.visibility = View.VISIBLE
            }
            1 -> {
                val exerciseAdapter = owner as ContentAdapter
                val exercise = multipartFilesAdapter as ExerciseBO
                // The IntRef is read at click time, so a value the caller changes in the shared
                // box after building the listener is what gets passed.
                val exerciseType = extra as Ref.IntRef
                exerciseAdapter.clickListener
                    .onContentClick(exercise, exerciseType.element)
            }
            2 -> {
                val adapter = owner as ChatThreadAdapter
                val message = multipartFilesAdapter as ChatMessage
                val messageViewHolder = extra as ChatThreadAdapter.ChatViewHolder
                when {
                    adapter.audioPlayer.isPlaying -> {
                        adapter.audioPlayer.stop()
                        adapter.audioPlayer.reset()
                        adapter.audioPlayer.prepare(message.audioUrl)
                    }
                    // hasAudioFinished plays the role that isPlaying has in type 0: it is cleared
                    // and the clicked URL is prepared.
                    adapter.hasAudioFinished -> {
                        adapter.hasAudioFinished = false
                        adapter.audioPlayer.prepare(message.audioUrl)
                    }
                }
                if (adapter.audioPlayer.pendingWidgetHolder != null) {
                    adapter.audioPlayer.pendingWidgetHolder!!.audioPause.visibility = View.GONE
                    adapter.audioPlayer.pendingWidgetHolder!!.audioPlay.visibility = View.VISIBLE
                }
                adapter.audioPlayer.pendingWidgetHolder = messageViewHolder
                // Unlike types 0 and 3, there is no check for another paused row, so a row that
                // has been prepared once only resumes, and only if the player is prepared.
                if (messageViewHolder.isProgressEnabled) {
                    messageViewHolder.isProgressEnabled = false
                    adapter.audioPlayer.prepare(message.audioUrl)
                } else {
                    if (adapter.audioPlayer.prepared) {
                        adapter.audioPlayer.resume()
                    }
                }
                messageViewHolder.audioPlay.visibility = View.GONE
                messageViewHolder.audioPause.visibility = View.VISIBLE
            }
            3 -> {
                val adapter = owner as MessagesAdapter
                val message = multipartFilesAdapter as ChatMessage
                val messageViewHolder = extra as MessagesAdapter.MessageViewHolder
                // Same rule as type 0, with pendingMenuHolder and audioStopped standing in for
                // pendingHolder and the adapter's isPlaying flag.
                val otherRowPaused = adapter.audioPlayer.pendingMenuHolder !== messageViewHolder &&
                    !adapter.audioPlayer.isPlaying && !adapter.audioStopped
                when {
                    adapter.audioPlayer.isPlaying -> {
                        adapter.audioPlayer.stop()
                        adapter.audioPlayer.reset()
                        adapter.audioPlayer.prepare(message.audioUrl)
                    }
                    adapter.audioStopped -> {
                        adapter.audioStopped = false
                        adapter.audioPlayer.prepare(message.audioUrl)
                    }
                }
                if (adapter.audioPlayer.pendingMenuHolder != null) {
                    adapter.audioPlayer.pendingMenuHolder!!.audioPauseButton.visibility = View.GONE
                    adapter.audioPlayer.pendingMenuHolder!!.audioPlayButton.visibility = View.VISIBLE
                }
                adapter.audioPlayer.pendingMenuHolder = messageViewHolder
                // updatesEnabled marks a row not yet clicked; the first click clears it and
                // prepares this message's audio.
                if (messageViewHolder.updatesEnabled) {
                    messageViewHolder.updatesEnabled = false
                    adapter.audioPlayer.prepare(message.audioUrl)
                } else {
                    if (otherRowPaused) {
                        adapter.audioPlayer.prepare(message.audioUrl)
                    } else if (adapter.audioPlayer.prepared) {
                        adapter.audioPlayer.resume()
                    }
                }
                // These holders use audioPlayButton and audioPauseButton rather than the audioPlay
                // and audioPause fields of the other two holder types.
                messageViewHolder.audioPlayButton.visibility = View.GONE
                messageViewHolder.audioPauseButton.visibility = View.VISIBLE
            }
        }
    }
}
