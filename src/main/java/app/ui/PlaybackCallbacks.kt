package app.ui

import app.chat.ChatAdapter
import app.chat.ChatMessageAdapter
import app.chat.SearchResultsAdapter

/**
 * Every callback except onStateChange defaults to a no-op. Holder variants fire when AudioPlayer
 * has a matching pending holder; onDuration, onSeek and onCompleted fire when none is set.
 */
abstract class PlaybackCallbacks {
    open fun onDuration(duration: Int) {}
    open fun onHolderStart(holder: ChatMessageAdapter.MessageViewHolder, duration: Int) {}
    open fun onWidgetHolderStart(holder: ChatAdapter.ChatViewHolder, duration: Int) {}
    open fun onMenuHolderStart(holder: SearchResultsAdapter.SearchResultViewHolder, duration: Int) {}
    open fun onCompleted() {}
    open fun onHolderEnd(holder: ChatMessageAdapter.MessageViewHolder) {}
    open fun onSeek(position: Int) {}
    open fun onHolderProgress(holder: ChatMessageAdapter.MessageViewHolder, position: Int) {}
    open fun onWidgetHolderProgress(holder: ChatAdapter.ChatViewHolder, position: Int) {}
    open fun onMenuHolderProgress(holder: SearchResultsAdapter.SearchResultViewHolder, position: Int) {}

    // state: 0 playing, 1 paused, 2 reset, 3 completed
    abstract fun onStateChange(state: Int)
}
