/*
 * Forwards a save request for a favorite message's file URL to the favorites view model.
 */
package com.dallario.ifeeltherapist.fragments

import chat.ChatMessage

internal class FavoriteMessageFileSaveListener(val favoriteFragment: FavoriteMessagesFragment) : FavoriteMessagesFragment.MessageActionListener {
  override fun onMessageAction(fileUrl: String, message: ChatMessage) {
    favoriteFragment.viewModel.saveFile(fileUrl, message)
  }
}
