/*
 * Routes every value a chat-screen LiveData emits to the ChatFragment, with the constructor's type
 * code deciding how the untyped value is cast and what it drives: message lists, audio durations,
 * video frames, incoming messages, patient data, sync status and errors, progress, audio-button
 * and send-layout state, and downloaded files. Every branch works through the fragment's views and
 * its viewModel. Most viewModel flags read here (canSend, isFirstSend, highlightedIndex,
 * hasMoreMessages, isSubscribed, isPatientLoadPending) are one-shot: the branch acts once, then
 * resets the flag so later emissions take the ordinary path. The host activity is cast to
 * ChatActivity or BaseActivity wherever a branch needs it.
 */
package app.ui.listeners

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.ChatActivity
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.ChatFragment
import chat.ChatMessage
import app.util.CommonUtils
import app.ui.FileUtils
import app.ui.MessageDialogFragment
import app.ui.NoConnectionDialog
import java.io.File
import java.util.Objects

/**
 * Observer for the chat screen's live data; [type] selects which value is being observed.
 */
class ChatLiveDataObserver(@JvmField val fragment: ChatFragment, @JvmField val type: Int) : Observer<Any?> {

    /**
     * The cast in each branch must match what the observed LiveData emits for that type code;
     * pairing an observer with the wrong code fails at the cast with ClassCastException.
     */
    override fun onChanged(o: Any?) {
        when (type) {
            0 -> {
                // A shallow copy, so the adapter and the layout listener keep their own list while
                // the elements stay shared; the highlight flag set further down changes those
                // shared elements.
                val list = ArrayList(o as List<ChatMessage>)
                // Every list emission clears the attachment preview before the messages are shown.
                fragment.chatPreview.setUriAndUpdatePreview(null)
                fragment.recyclerView.setVisibility(View.VISIBLE)
                // canSend marks the first load. It builds the adapter, attaches the layout
                // listener and subscribes to the channel, then is cleared so later lists go to the
                // else path.
                if (fragment.viewModel.canSend) {
                    fragment.viewModel.canSend = false
                    // The adapter is built only when the fragment is attached and the user is
                    // loaded; updateMessagesView and subscribeChannel run either way.
                    if (fragment.getActivity() != null && fragment.viewModel.user.value != null) {
                        fragment.chatAdapter = fragment.createAdapter()
                        fragment.recyclerView.setAdapter(fragment.chatAdapter)
                        fragment.chatAdapter?.submitList(list)
                        fragment.recyclerView.addOnLayoutChangeListener(ChatLayoutChangeListener(fragment, list))
                    }
                    fragment.updateMessagesView(list)
                    fragment.subscribeChannel(fragment.viewModel.channelId)
                } else {
                    if (fragment.chatAdapter != null) {
                        // Cases are tried in order: a pending highlight, the first send, a
                        // non-empty list while the adapter already has rows (the list is simply
                        // resubmitted), a non-empty list with an empty adapter (rebuild and
                        // scroll), and otherwise an empty list (rebuild). For example, 5 messages
                        // against an adapter with 0 items take the rebuild-and-scroll case.
                        if (fragment.viewModel.highlightedIndex > -1) {
                            fragment.chatAdapter!!.submitList(list)
                            fragment.updateMessagesView(list)
                            // Reset to -1 so the next emission does not take the highlight case
                            // again.
                            fragment.viewModel.highlightedIndex = -1
                        } else if (fragment.viewModel.isFirstSend) {
                            fragment.viewModel.isFirstSend = false
                            fragment.chatAdapter!!.submitList(list)
                            fragment.updateMessagesView(list)
                        } else if (list.size > 0 && fragment.chatAdapter!!.getItemCount() > 0) {
                            fragment.chatAdapter!!.submitList(list)
                            fragment.updateMessagesView(list)
                        } else if (list.size > 0) {
                            fragment.chatAdapter = fragment.createAdapter()
                            fragment.recyclerView.setAdapter(fragment.chatAdapter)
                            fragment.chatAdapter!!.submitList(list)
                            fragment.updateMessagesView(list)
                            // Old scroll listeners are dropped before scrollToPending moves the
                            // list to the pending index.
                            fragment.recyclerView.clearOnScrollListeners()
                            fragment.scrollToPending(fragment.viewModel.pendingIndex)
                            // The searched message is found by equals. If it sits at index 10, it
                            // is flagged highlighted and the view scrolls to position 9, so one
                            // row above it stays in view.
                            if (list.indexOf(fragment.viewModel.searchedMessage) >= 0) {
                                list.get(list.indexOf(fragment.viewModel.searchedMessage)).highlighted = true
                                val manager = fragment.recyclerView.getLayoutManager()
                                manager?.scrollToPosition(list.indexOf(fragment.viewModel.searchedMessage!!) - 1)
                            }
                        } else {
                            fragment.chatAdapter = fragment.createAdapter()
                            fragment.recyclerView.setAdapter(fragment.chatAdapter)
                            fragment.chatAdapter!!.submitList(list)
                            fragment.updateMessagesView(list)
                        }
                    } else {
                        // With no adapter yet, this repeats the first-load path without touching
                        // canSend.
                        if (fragment.getActivity() != null && fragment.viewModel.user.value != null) {
                            fragment.chatAdapter = fragment.createAdapter()
                            fragment.recyclerView.setAdapter(fragment.chatAdapter)
                            fragment.chatAdapter!!.submitList(list)
                        }
                        fragment.updateMessagesView(list)
                        fragment.subscribeChannel(fragment.viewModel.channelId)
                    }
                    // Every load after the first ends by setting the refreshing state to true.
                    fragment.setRefreshing(true)
                }
            }
            1 -> {
                // first holds the duration as text and second the message it belongs to. An empty
                // first ignores the emission, and any other first must be a decimal integer,
                // because Integer.parseInt throws NumberFormatException otherwise.
                val pair = o as Pair<String, ChatMessage?>?
                if (pair!!.first != "") {
                    // The duration is written into matching adapter rows only while
                    // hasMoreMessages is set, and the flag is cleared on the first such emission.
                    if (fragment.viewModel.hasMoreMessages) {
                        fragment.viewModel.hasMoreMessages = false
                        if (fragment.chatAdapter != null && pair.second != null) {
                            val adapter = fragment.chatAdapter!!
                            val audioDuration = pair.first
                            val message = pair.second!!
                            // Re-insert every row holding this message so it is redrawn with its duration
                            val size = adapter.getCurrentList().size
                            // The size is read once; the loop sends only change notifications, so
                            // the list length stays the same while it runs.
                            for (i in 0 until size) {
                                if (adapter.getCurrentList().get(i) == message) {
                                    adapter.getCurrentList().get(i).audioDuration = Integer.parseInt(audioDuration)
                                    adapter.notifyItemRemoved(i)
                                    adapter.notifyItemInserted(i)
                                }
                            }
                        }
                    }
                    // isSubscribed lets one emission update the visible duration and the playback
                    // listener, then is cleared. For example, "42" sets the label to "42" and
                    // calls onDuration(42).
                    if (fragment.viewModel.isSubscribed) {
                        fragment.viewModel.isSubscribed = false
                        fragment.duration.text = pair.first
                        fragment.playbackListener.onDuration(Integer.parseInt(pair.first))
                    }
                }
            }
            2 -> {
                val pairFrame = o as Pair<Bitmap, ChatMessage>?
                if (pairFrame!!.first.getWidth() > 0) {
                    val adapter = fragment.chatAdapter
                    if (adapter != null) {
                        val bitmap = pairFrame.first
                        val message = pairFrame.second
                        // Re-insert every row holding this message so it is redrawn with its frame
                        val size = adapter.getCurrentList().size
                        for (i in 0 until size) {
                            if (adapter.getCurrentList().get(i) == message) {
                                adapter.getCurrentList().get(i).videoFrame = bitmap
                                adapter.notifyItemRemoved(i)
                                adapter.notifyItemInserted(i)
                            }
                        }
                    }
                }
            }
            3 -> {
                val mes = o as List<ChatMessage>
                // An empty list is ignored. When needsReload is set, the whole conversation is
                // reloaded and the list contents are not used; otherwise only element 0 is
                // handled. The flag is not cleared here.
                if (!mes.isEmpty()) {
                    if (fragment.viewModel.needsReload) {
                        fragment.viewModel.reloadMessages()
                    } else {
                        fragment.handleMessage((mes as List<ChatMessage>).get(0))
                    }
                }
            }
            4 -> {
                // Online status always goes to ChatActivity, and the video layout is shown only
                // when planType equals "video". showVideoPreview gets startTime, type and the
                // video object only when isTrue accepts both non-blank checks; otherwise it gets
                // three nulls.
                val patient = o as PatientBO
                (fragment.hostActivity as ChatActivity).updateUserStatus(patient.online)
                if ("video" == patient.planType) {
                    fragment.layoutVideoActivated.setVisibility(View.VISIBLE)
                    if (CommonUtils.isTrue(patient.video?.startTime?.isNotBlank())) {
                        if (CommonUtils.isTrue(patient.video?.type?.isNotBlank())) {
                            fragment.showVideoPreview(
                                    patient.video!!.startTime,
                                    patient.video!!.type,
                                    patient.video)
                        } else {
                            fragment.showVideoPreview(null, null, null)
                        }
                    } else {
                        fragment.showVideoPreview(null, null, null)
                    }
                } else {
                    fragment.layoutVideoActivated.setVisibility(View.GONE)
                }
                // A patient load queued earlier triggers a single refreshChat, and the flag is
                // cleared.
                if (fragment.viewModel.isPatientLoadPending) {
                    fragment.viewModel.isPatientLoadPending = false
                    fragment.refreshChat()
                }
            }
            5 -> {
                // The status string is passed straight to the host activity's sync-status display.
                val status = o as String?
                (fragment.hostActivity as BaseActivity).showSyncStatus(status)
            }
            6 -> {
                val status = o as String?
                val activity = fragment.hostActivity as BaseActivity
                // The branches below differ only in the dialog title. Each one builds a
                // MessageDialogFragment with "title" and "message" arguments, or leaves it null
                // when status is null and the activity is finishing.
                val tCase = fragment.getString(R.string.forbidden_file)
                var dialogFragment: MessageDialogFragment?
                if (tCase == null) {
                    if (status != null && status.contains("ERROR", true)) {
                        val tCase1 = activity.getString(R.string.synchronizing)
                        val msg = status.substring(status.indexOf(":") + 1)
                        dialogFragment = MessageDialogFragment()
                        val bundle = Bundle()
                        bundle.putString("title", tCase1)
                        bundle.putString("message", msg)
                        dialogFragment.setArguments(bundle)
                    } else if (status != null) {
                        val tCase1 = activity.getString(R.string.synchronizing)
                        dialogFragment = MessageDialogFragment()
                        val bundle = Bundle()
                        bundle.putString("title", tCase1)
                        bundle.putString("message", status)
                        dialogFragment.setArguments(bundle)
                    } else {
                        if (activity.isFinishing()) {
                            dialogFragment = null
                        } else {
                            val tCase1 = activity.getString(R.string.synchronizing)
                            val msg = activity.getString(R.string.synchronizing_error)
                            dialogFragment = MessageDialogFragment()
                            val bundle = Bundle()
                            bundle.putString("title", tCase1)
                            bundle.putString("message", msg)
                            dialogFragment.setArguments(bundle)
                        }
                    }
                } else if (status != null && status.contains("ERROR", true)) {
                    // For a status containing "ERROR" in any letter case, the message is the text
                    // after the first colon: "ERROR:file too large" gives "file too large". With
                    // no colon, indexOf returns -1, so substring(0) keeps the whole status.
                    val msg = status.substring(status.indexOf(":") + 1)
                    dialogFragment = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", tCase)
                    bundle.putString("message", msg)
                    dialogFragment.setArguments(bundle)
                } else if (status != null) {
                    dialogFragment = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", tCase)
                    bundle.putString("message", status)
                    dialogFragment.setArguments(bundle)
                } else {
                    if (activity.isFinishing()) {
                        dialogFragment = null
                    } else {
                        val msg = activity.getString(R.string.synchronizing_error)
                        dialogFragment = MessageDialogFragment()
                        val bundle = Bundle()
                        bundle.putString("title", tCase)
                        bundle.putString("message", msg)
                        dialogFragment.setArguments(bundle)
                    }
                }
                // Online, a built dialog is shown as "ErrorDialog", and a null dialog shows
                // nothing. Offline, the error dialog is dropped and a non-cancelable
                // NoConnectionDialog is shown instead, unless the activity is finishing.
                if (FileUtils.isNetworkAvailable && dialogFragment != null) {
                    dialogFragment.show(activity.getSupportFragmentManager(), "ErrorDialog")
                } else if (!FileUtils.isNetworkAvailable) {
                    val noConnectionDialog = NoConnectionDialog()
                    val bundle = Bundle()
                    bundle.putString("title", activity.getString(R.string.no_conn_title))
                    bundle.putString("message", activity.getString(R.string.no_conn_text))
                    noConnectionDialog.setArguments(bundle)
                    noConnectionDialog.setCancelable(false)
                    if (!activity.isFinishing()) {
                        noConnectionDialog.show(activity.getSupportFragmentManager(), "")
                    }
                }
            }
            7 -> {
                // true shows the host activity's progress indicator and false hides it.
                val open = o as Boolean?
                if (open!!) {
                    (fragment.hostActivity as BaseActivity).showProgress()
                } else {
                    (fragment.hostActivity as BaseActivity).hideProgress()
                }
            }
            8 -> {
                val b = o as Boolean?
                if (fragment.viewModel.preferences.contains("audio_first_time")) {
                    val model = fragment.viewModel
                    java.lang.Boolean.parseBoolean(fragment.viewModel.preferences.getString("audio_first_time"))
                    Objects.requireNonNull(model)
                }
                // The mic (audioButton) is shown and enabled on every emission, whatever the value. Both
                // click listeners are replaced each time.
                fragment.audioButton.setVisibility(View.VISIBLE)
                fragment.audioButton.setEnabled(true)
                fragment.audioButton.setActivated(true)
                fragment.audioButton.setOnClickListener(ChatClickListener(fragment, 17))
                fragment.sendButton.setOnClickListener(ChatClickListener(fragment, 13))
            }
            9 -> {
                // A single message goes straight to handleMessage; unlike type 3, needsReload is
                // not checked.
                val message = o as ChatMessage
                fragment.handleMessage(message)
            }
            10 -> {
                val next = o as Boolean?
                fragment.layoutSend.setVisibility(View.VISIBLE)
                // layoutSend is always shown. The mic (audioButton) is shown and enabled, the audio
                // layout hidden and text input given back (as a cancelled preview does) only for
                // true; false leaves them as they were.
                if (next!!) {
                    fragment.audioButton.setVisibility(View.VISIBLE)
                    fragment.audioButton.setEnabled(true)
                    fragment.audioButton.setActivated(true)
                    fragment.layoutAudio.setVisibility(View.GONE)
                    fragment.chatPreviewListener.onCancel()
                }
            }
            else -> {
                // Every type code not listed above, including negative ones, treats the value as a
                // downloaded File.
                val downloadFile = o as File
                fragment.handleDownloadedFile(downloadFile)
            }
        }
    }
}
