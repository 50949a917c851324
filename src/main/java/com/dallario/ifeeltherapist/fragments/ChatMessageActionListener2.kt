package com.dallario.ifeeltherapist.fragments

import chat.ChatMessage

internal class ChatMessageActionListener2(val chatFragment: ChatFragment) : ChatFragment.MessageCallback {
  /**
   * The message goes straight to the chat view model for sending.
   */
  override fun sendMessage(message: ChatMessage) {
    ChatFragment.defaultIndex
    chatFragment.viewModel.sendMessage(message)
  }
}
