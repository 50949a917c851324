package com.dallario.ifeeltherapist.fragments

import chat.ChatMessage

internal class ChatMessageActionListener2(val chatFragment: ChatFragment) : ChatFragment.MessageCallback {
  /**
   * The adapter calls this for a video message still without its thumbnail: the view model
   * fetches its first frame.
   */
  override fun sendMessage(message: ChatMessage) {
    ChatFragment.defaultIndex
    chatFragment.viewModel.downloadVideoFrame(message)
  }
}
