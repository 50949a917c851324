/*
 * Routes a clicked search-result message to the search fragment's shared message handler.
 */
package com.dallario.ifeeltherapist.fragments

import chat.ChatMessage

internal class SearchMessageDetailListener(val searchFragment: SearchMessagesFragment) : SearchMessagesFragment.MessageSelectListener {
  override fun onMessageClick(message: ChatMessage) {
    SearchMessagesFragment.onMessageChosen(searchFragment, message)
  }
}
