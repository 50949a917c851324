/*
 * Handles actions on the favorite messages list: selecting a message puts its text on the system
 * clipboard as plain text, and removing one passes its uuid to the fragment's view model.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class FavoriteMessageActionListener2(val fragment: FavoriteMessagesFragment) : FavoriteMessagesFragment.FavoriteMessageListener {

    override fun onMessageSelected(text: String) {
        val clipboard = fragment.activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", text )
        clipboard.setPrimaryClip(clip)
    }

    override fun onMessageRemoved(uuid: String) = fragment.viewModel.removeFavoriteMessage(uuid)

}
