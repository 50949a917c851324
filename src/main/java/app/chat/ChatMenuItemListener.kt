package app.chat

import android.view.MenuItem

class ChatMenuItemListener(val messageViewHolder: ChatAdapter.MessageViewHolder, val adapter: ChatAdapter, val type: Int) : MenuItem.OnMenuItemClickListener {
    /**
     * Without a type, the listener uses 5, which falls to the reply branch.
     */
    constructor(adapter: ChatAdapter, message: ChatAdapter.MessageViewHolder) : this(message,adapter, 5)

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when(type){
            0-> messageViewHolder.messageText?.let { adapter.onAdapterLongPressed.onCopyText(it) }
            1-> messageViewHolder.messageText?.let { adapter.onAdapterLongPressed.onCopyTimestamp(it) }
            2-> messageViewHolder.messageTimestamp?.let { adapter.onAdapterLongPressed.onShareTimestamp(it) }
            // Types 3 and 4 check only messageTimestamp; message!! still throws if message is
            // null.
            3-> if (messageViewHolder.messageTimestamp != null) adapter.onAdapterLongPressed.onSaveMessage(messageViewHolder.message!!)
            4-> if (messageViewHolder.messageTimestamp != null) adapter.onAdapterLongPressed.onDeleteMessage(messageViewHolder.message!!)
            else-> adapter.onAdapterLongPressed.onReplyMessage(messageViewHolder.message!!)
        }
        // Returns true for every type, so the click counts as handled even when a null check
        // skipped the action.
        return true
    }
}
