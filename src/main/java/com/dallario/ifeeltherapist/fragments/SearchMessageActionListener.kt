/*
 * Passes an updated search-result message to the search view model as the selected message.
 */
package com.dallario.ifeeltherapist.fragments

import chat.ChatMessage

internal class SearchMessageActionListener(val searchFragment: SearchMessagesFragment) : SearchMessagesFragment.MessageUpdateListener {
  override fun onMessageUpdated(message: ChatMessage) {
    searchFragment.viewModel.selectMessage(message)
  }
}
