/*
 * Handles context-menu items for one chat message row, where the type fixed at construction picks
 * which onAdapterLongPressed callback receives the row's message, uuid or text. The secondary
 * constructor sets type 5, which falls to the reply branch.
 */
package app.chat

import android.view.MenuItem

class ChatMenuItemListener(val messageViewHolder: ChatAdapter.MessageViewHolder, val adapter: ChatAdapter, val type: Int) : MenuItem.OnMenuItemClickListener {
    constructor(adapter: ChatAdapter, message: ChatAdapter.MessageViewHolder) : this(message,adapter, 5)

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when(type){
            // The codes are ContextMenuListener's: 0 unfavorite, 1 favorite, 2 copy, 3 edit, 4 delete, else answer
            0-> messageViewHolder.message?.uuid?.let { adapter.onAdapterLongPressed.onHideUuid(it) }
            1-> messageViewHolder.message?.uuid?.let { adapter.onAdapterLongPressed.onSelectUuid(it) }
            2-> messageViewHolder.messageText?.let { adapter.onAdapterLongPressed.onCopyText(it) }
            // Edit and delete run only when the row has a timestamp, and message must then be
            // non-null or the !! throws.
            3-> if (messageViewHolder.messageTimestamp != null) adapter.onAdapterLongPressed.onEditRequested(messageViewHolder.message!!)
            4-> if (messageViewHolder.messageTimestamp != null) adapter.onAdapterLongPressed.onDeleteRequested(messageViewHolder.message!!)
            else-> adapter.onAdapterLongPressed.onReplyRequested(messageViewHolder.message!!)
        }
        // Returning true marks the menu click as handled.
        return true
    }
}
