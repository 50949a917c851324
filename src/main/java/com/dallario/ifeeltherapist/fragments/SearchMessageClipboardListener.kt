/*
 * Copies text to the system clipboard as plain text, and hands an acted-on message to the search
 * fragment's shared message handler.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import chat.ChatMessage

internal class SearchMessageClipboardListener(val searchFragment: SearchMessagesFragment) : SearchMessagesFragment.MessageActionListener {
  override fun onQueryChanged(message: String) {
    // Throws if the fragment is no longer attached to an activity.
    val clipboard = searchFragment.activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clipData = ClipData.newPlainText("text", message)
    clipboard.setPrimaryClip(clipData)
  }

  override fun onMessageAction(message: ChatMessage) {
    SearchMessagesFragment.onMessageChosen(searchFragment, message)
  }
}
