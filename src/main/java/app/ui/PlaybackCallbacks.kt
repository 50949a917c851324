/*
 * Receives AudioPlayer events. Every callback except onStateChange has an empty default, so
 * subclasses override only the routes they use. The holder-specific start and progress callbacks,
 * plus onHolderEnd for the voice holder, are used when that holder is pending. Otherwise
 * onDuration, onSeek and onCompleted are used.
 */
package app.ui

import app.chat.ChatAdapter
import app.chat.ChatThreadAdapter
import app.chat.MessagesAdapter

abstract class PlaybackCallbacks {
    open fun onDuration(duration: Int) {}
    open fun onHolderStart(holder: ChatAdapter.MessageViewHolder, duration: Int) {}
    open fun onWidgetHolderStart(holder: ChatThreadAdapter.ChatViewHolder, duration: Int) {}
    open fun onMenuHolderStart(holder: MessagesAdapter.MessageViewHolder, duration: Int) {}
    open fun onCompleted() {}
    open fun onHolderEnd(holder: ChatAdapter.MessageViewHolder) {}
    open fun onSeek(position: Int) {}
    open fun onHolderProgress(holder: ChatAdapter.MessageViewHolder, position: Int) {}
    open fun onWidgetHolderProgress(holder: ChatThreadAdapter.ChatViewHolder, position: Int) {}
    open fun onMenuHolderProgress(holder: MessagesAdapter.MessageViewHolder, position: Int) {}

    // state: 0 playing, 1 paused, 2 reset, 3 completed
    abstract fun onStateChange(state: Int)
}
