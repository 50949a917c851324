/*
 * Starts saving a chat message's file through the chat view model, marking the save as pending
 * first.
 */
package com.dallario.ifeeltherapist.fragments

import chat.ChatMessage

internal class ChatMessageFileSaveListener(val chatFragment: ChatFragment) : ChatFragment.MessageStringCallback {
  override fun saveMessageFile(fileUrl: String, message: ChatMessage) {
    ChatFragment.defaultIndex
    chatFragment.viewModel.pendingFileSave = true
    chatFragment.viewModel.saveFile(fileUrl, message)
  }
}
