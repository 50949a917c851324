/*
 * Carries out the action picked from a chat message's popup on the owning ChatFragment. Each
 * action first dismisses the popup. It then copies text, forwards select, hide or delete to the
 * chat view model, or fills the reply bar for editing or replying and stores the message as the
 * view model's editMessage or replyMessage.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.dallario.ifeeltherapist.R
import app.ui.CustomDialogFragment
import chat.ChatMessage
import app.ui.listeners.ChatClickListener

class ChatMessageActionListener(private val chatFragment: ChatFragment) : ChatFragment.MessageActionListener {

    override fun onEditRequested(message: ChatMessage) {
        chatFragment.dismissPopup()
        chatFragment.replyLayout.visibility = View.VISIBLE
        chatFragment.replyBody.text = message.text
        chatFragment.inputField.setText(message.text)
        chatFragment.replyName.text = chatFragment.getString(R.string.you)
        // Sets the sender name to the label just shown in the bar.
        message.setSenderName(chatFragment.replyName.text.toString())
        chatFragment.chatViewModel.editMessage = message
        chatFragment.cancelReply.setOnClickListener(ChatClickListener(chatFragment, 20))
    }

    override fun onCopyText(text: String) {
        chatFragment.dismissPopup()

        val service = chatFragment.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
        val clipboard = service as ClipboardManager
        val clip = ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
    }

    override fun onSelectUuid(uuid: String) {
        chatFragment.dismissPopup()
        chatFragment.chatViewModel.selectMessage(uuid)
    }

    override fun onDeleteRequested(message: ChatMessage) {
        chatFragment.dismissPopup()

        val factory = CustomDialogFragment.factory
        val title = chatFragment.getString(R.string.sure_short)
        val text = chatFragment.getString(R.string.delete_message)

        // The view model deletes the message only from the dialog's click callback, so nothing is
        // removed before the user confirms.
        factory.newInstance(title, text, object : CustomDialogFragment.ClickCallback {
            override fun onClick() {
                chatFragment.chatViewModel.deleteMessage(message)
            }
        }).show(chatFragment.requireActivity().supportFragmentManager, "")
    }

    override fun onHideUuid(uuid: String) {
        chatFragment.dismissPopup()
        chatFragment.chatViewModel.hideMessage(uuid)
    }

    override fun onReplyRequested(message: ChatMessage) {
        chatFragment.dismissPopup()
        chatFragment.replyLayout.visibility = View.VISIBLE
        chatFragment.replyBody.text = message.text

        val viewModel = chatFragment.chatViewModel

        // Defaults to the view model's reply name, and is replaced with "you" when the message was
        // sent by the current user.
        var replierName = viewModel.replyName

        // The numeric user id is turned into a string to match senderId, so id 42 matches "42".
        // The !! operators throw if the LiveData value or senderId is null.
        if (viewModel.currentUser != null && (("" + viewModel.currentUser!!.value!!.id) == message.senderId!!)) {
            replierName = chatFragment.getString(R.string.you)
        }

        chatFragment.replyName.text = replierName

        message.setSenderName(chatFragment.replyName.text.toString())

        val viewModel1 = chatFragment.chatViewModel
        viewModel1.replyMessage = message
        chatFragment.cancelReply.setOnClickListener(ChatClickListener(chatFragment, 19))
    }
}
