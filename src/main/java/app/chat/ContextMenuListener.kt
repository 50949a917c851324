/*
 * Builds the long-press context menu for one of three chat lists, chosen by selector, and attaches
 * a click listener with an action code to each entry. target and argument are untyped and cast per
 * selector, so passing the wrong pair of objects throws ClassCastException.
 */
package app.chat

import android.view.ContextMenu
import android.view.View
import com.dallario.ifeeltherapist.R

class ContextMenuListener(val target : Any?, val argument : Any?, val selector : Int) : View.OnCreateContextMenuListener {
    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        when (selector) {
            0 -> {
                val target = target as ChatAdapter.MessageViewHolder
                val argument = argument as ChatAdapter
                // Messages of type 10 get no favorite entry; otherwise the label and listener code
                // follow the message's current state, 0 to unfavorite and 1 to favorite.
                if (target.message!!.type != 10) {
                    if (target.message!!.isFavorite) {
                        menu!!.add(argument.context.getString(R.string.unfavorite)).setOnMenuItemClickListener(ChatMenuItemListener(target, argument, 0))
                    } else {
                        menu!!.add(argument.context.getString(R.string.favorite)).setOnMenuItemClickListener(ChatMenuItemListener(target, argument, 1))
                    }
                }

                menu!!.add(argument.context.getString(R.string.copy)).setOnMenuItemClickListener(ChatMenuItemListener(target, argument, 2))
                // Edit (3) and delete (4) appear only when the message's userId equals the
                // adapter's userId, while copy (2) and answer are always added.
                if (target.message!!.userId == argument.userId) {
                    menu!!.add(argument.context.getString(R.string.edit)).setOnMenuItemClickListener(ChatMenuItemListener(target, argument, 3))
                    menu!!.add(argument.context.getString(R.string.delete)).setOnMenuItemClickListener(ChatMenuItemListener(target, argument, 4))
                }
                menu!!.add(argument.context.getString(R.string.answer)).setOnMenuItemClickListener(ChatMenuItemListener(argument, target))
            }
            1 -> {
                // For selector 1 the roles are swapped: target is the adapter and argument is the
                // holder, the reverse of selector 0.
                val target = target as ChatThreadAdapter
                val argument = argument as ChatThreadAdapter.ChatViewHolder
                menu!!.add(target.context.getString(R.string.unfavorite)).setOnMenuItemClickListener(FavoriteMenuItemListener(argument, target, 0))
                menu!!.add(target.context.getString(R.string.copy)).setOnMenuItemClickListener(FavoriteMenuItemListener(argument, target, 1))
            }
            else -> {
                // Any selector other than 0 or 1 is treated as the messages list, with copy as
                // code 0 and go-to as code 1.
                val target = target as MessagesAdapter
                val argument = argument as MessagesAdapter.MessageViewHolder
                menu!!.add(target.context.getString(R.string.copy)).setOnMenuItemClickListener(MessageMenuClickListener(argument, target, 0))
                menu!!.add(target.context.getString(R.string.go_to)).setOnMenuItemClickListener(MessageMenuClickListener(argument, target, 1))
            }
        }
    }
}
