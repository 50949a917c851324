/*
 * Forwards a tap on a message context-menu item to the adapter's onAdapterLongPressed listener.
 * The type fixed at construction decides whether the bound holder's copyText or its whole message
 * is sent.
 */
package app.chat

import android.view.MenuItem

class MessageMenuClickListener(
    private val holder: MessagesAdapter.MessageViewHolder, private val adapter: MessagesAdapter,
    private val type: Int
) :
    MenuItem.OnMenuItemClickListener {


    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Type 0 sends copyText through onQueryChanged, and any other value sends the message
        // through onMessageAction; when the chosen field is null, nothing is sent.
        when (type) {
            0 -> {
                if (holder.copyText != null) {
                    adapter.onAdapterLongPressed.onQueryChanged(
                        holder.copyText!!
                    )
                }
            }
            else -> {
                if (holder.message != null) {
                    adapter.onAdapterLongPressed.onMessageAction(
                        holder.message!!
                    )
                }
            }
        }

        // Returns true in every case, so the menu treats the click as handled.
        return true
    }


}
