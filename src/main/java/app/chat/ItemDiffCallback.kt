/*
 * Lets DiffUtil match chat messages by id and redraw a matched row only when the two messages
 * compare unequal.
 */
package app.chat

import androidx.recyclerview.widget.DiffUtil
import chat.ChatMessage

object ItemDiffCallback : DiffUtil.ItemCallback<ChatMessage>() {
    override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
        return oldItem.id == newItem.id
    }
}
