/*
 * Handles a chat message's menu item by a kind code: kind 0 removes the holder's message from the
 * adapter's list and reports its uuid, and any other kind passes the message body on as selected.
 */
package app.chat

import android.view.MenuItem
import app.chat.ChatThreadAdapter.ChatViewHolder
import chat.ChatMessage

class FavoriteMenuItemListener : MenuItem.OnMenuItemClickListener {
    private val kind: Int
    private val holder: ChatViewHolder
    private val owner: ChatThreadAdapter

    constructor(holder: ChatViewHolder, owner: ChatThreadAdapter, kind: Int) {
        this.owner = owner
        this.holder = holder
        this.kind = kind
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (kind) {
             0 -> if (holder.messageId != null) {
                 // The index is read before removal so the adapter is told the position the row
                 // had before it was removed.
                 val index = owner.messages.indexOf(holder.message)
                 (owner.messages as MutableList<ChatMessage>).remove(holder.message)
                 owner.notifyItemRemoved(index)
                 owner.adapterLongPressListener.onMessageRemoved(holder.message!!.uuid)
             }
             else -> holder.messageBody?.let { owner.adapterLongPressListener.onMessageSelected(it) }
         }
        return true
    }
}
