package com.dallario.ifeeltherapist.fragments

import chat.ChatMessage

internal class SearchMessageActionListener(val searchFragment: SearchMessagesFragment) : SearchMessagesFragment.MessageUpdateListener {
  override fun handleMessageAction(message: ChatMessage) {
    searchFragment.viewModel.selectMessage(message)
  }
}
