/*
 * Forwards a save request for a search-result message's file URL to the search view model.
 */
package com.dallario.ifeeltherapist.fragments

import chat.ChatMessage

internal class SearchMessageFileSaveListener(val searchFragment: SearchMessagesFragment) : SearchMessagesFragment.ItemUpdateListener {
  override fun onItemUpdated(fileUrl: String, message: ChatMessage) {
    searchFragment.viewModel.saveFile(fileUrl, message)
  }
}
