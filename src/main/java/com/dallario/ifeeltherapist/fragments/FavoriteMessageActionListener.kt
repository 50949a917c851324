/*
 * Passes a selected favorite message to the favorites view model as its selection.
 */
package com.dallario.ifeeltherapist.fragments

import chat.ChatMessage

internal class FavoriteMessageActionListener(val favoriteFragment: FavoriteMessagesFragment) : FavoriteMessagesFragment.ChatMessageListener {
  override fun onItemSelected(message: ChatMessage) {
    favoriteFragment.viewModel.selectMessage(message)
  }

}
