/*
 * Routes clicks on the chat screen's controls to one of twenty branches, chosen by the branch
 * number fixed at construction, so one listener class serves many buttons. Most branches read
 * state from the fragment's viewModel, such as patient, channel, editing and audio flags. They
 * then start another activity with string extras, toggle view visibility, or call fragment methods
 * for recording, playback and sending. Branch 17 installs a branch-18 listener on the cancel
 * button, so cancelling a recording only works once recording has started. Any branch number
 * outside 0–19 behaves like 19 and clears the reply.
 */
package app.ui.listeners

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.activities.ContentSharingActivity
import com.dallario.ifeeltherapist.activities.SchedulingFromChatActivity
import com.dallario.ifeeltherapist.activities.VideoCallZoomActivity
import com.dallario.ifeeltherapist.activities.VideoCaptureActivity
import com.dallario.ifeeltherapist.fragments.ChatConstants
import com.dallario.ifeeltherapist.fragments.ChatFragment
import app.util.CommonUtils

/**
 * fragment supplies every view and the viewModel used below; branch never changes after
 * construction, so a given view always triggers the same action.
 */
class ChatClickListener(val fragment: ChatFragment, val branch: Int) : View.OnClickListener {

    /**
     * The clicked view itself is ignored; only branch decides what happens.
     */
    override fun onClick(view: View) {
        when (branch) {
            0 -> { // audio
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                // Stops the recorder without clearing pendingFileName or swapping layouts, unlike
                // branch 18.
                fragment.stopRecording()
            }
            1 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                val intent = Intent(fragment.activity, VideoCallZoomActivity::class.java)
                // patient.value must be set before this click: each !! throws NullPointerException
                // when it is null, while a null video only yields null extras.
                intent.putExtra("id", fragment.viewModel.patient.value!!.video?.id)
                intent.putExtra("meetingId", fragment.viewModel.patient.value!!.video?.meetingId)
                // Flags are passed as the string "true", not a Boolean, so the receiving activity
                // must read them as strings.
                intent.putExtra("isStarted", "true")
                intent.putExtra("password", fragment.viewModel.patient.value!!.video?.password)
                intent.putExtra("conversationId", fragment.viewModel.channelId)
                intent.putExtra("topic", fragment.viewModel.patient.value!!.nickname)
                fragment.startActivity(intent)
            }
            2 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                val intent = Intent(fragment.activity, VideoCallZoomActivity::class.java)
                // Here the video's id, not its meetingId, goes under the "meetingId" key, paired
                // with isScheduled instead of isStarted.
                intent.putExtra("meetingId", fragment.viewModel.patient.value!!.video?.id)
                intent.putExtra("isScheduled", "true")
                intent.putExtra("conversationId", fragment.viewModel.channelId)
                intent.putExtra("topic", fragment.viewModel.patient.value!!.nickname)
                fragment.startActivity(intent)
            }
            3 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                val intent = Intent(fragment.activity, VideoCallZoomActivity::class.java)
                // Only the conversation and topic are passed, with no meeting id or flag.
                intent.putExtra("conversationId", fragment.viewModel.channelId)
                intent.putExtra("topic", fragment.viewModel.patient.value!!.nickname)
                fragment.startActivity(intent)
            }
            4 -> {
                var fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                val intent = Intent(fragment.activity, SchedulingFromChatActivity::class.java)
                intent.putExtra("fragment", "update")
                // The current video object is handed over as a Gson JSON string together with the
                // "update" mode.
                intent.putExtra("actualVideocall", Gson().toJson(fragment.viewModel.patient.value!!.video))
                fragment.startActivity(intent)
            }
            5 -> {
                var fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                val intent = Intent(fragment.activity, VideoCallZoomActivity::class.java)
                intent.putExtra("id", fragment.viewModel.patient.value!!.video?.id)
                intent.putExtra("meetingId", fragment.viewModel.patient.value!!.video?.meetingId)
                intent.putExtra("isStarted", "true")
                intent.putExtra("password", fragment.viewModel.patient.value!!.video?.password)
                intent.putExtra("conversationId", fragment.viewModel.channelId)
                intent.putExtra("topic", fragment.viewModel.patient.value!!.nickname)
                fragment.startActivity(intent)
            }
            6 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                val intent = Intent(fragment.activity, VideoCallZoomActivity::class.java)
                intent.putExtra("conversationId", fragment.viewModel.channelId)
                intent.putExtra("topic", fragment.viewModel.patient.value!!.nickname)
                fragment.startActivity(intent)
            }
            7 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                fragment.showOptions()
            }
            8 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                fragment.showOptions()
            }
            9 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                val intent = Intent(fragment.activityContext, VideoCaptureActivity::class.java)
                intent.putExtra("chat", fragment.viewModel.patientId)
                intent.putExtra("nickname", fragment.viewModel.patientName)
                intent.putExtra("channelId", fragment.viewModel.channelId)
                intent.putExtra("channelName", fragment.viewModel.channelName)
                // The request code lets the fragment tell this capture result apart from the
                // content-sharing result started by branch 11.
                fragment.startActivityForResult(intent, fragment.videoCaptureRequestCode)
            }
            10 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                val context = fragment.requireContext()
                val permissions = ChatConstants.REQUIRED_PERMISSIONS
                // Proceed only when every required permission is already granted
                val allGranted = permissions.all {
                    ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
                }
                // With all permissions held the fragment continues directly; otherwise
                // permissionLauncher requests the whole list and its callback handles the answer.
                if (allGranted) {
                    fragment.onPermissionsGranted()
                } else {
                    fragment.permissionLauncher.launch(ChatConstants.REQUIRED_PERMISSIONS)
                }
            }
            11 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                fragment.startActivityForResult(Intent(fragment.activity, ContentSharingActivity::class.java), fragment.contentSharingRequestCode)
            }
            12 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                val attachmentsLayout = fragment.attachmentsLayout
                // Each click toggles the attachments panel; focus is requested only when it opens.
                if (attachmentsLayout.visibility == View.VISIBLE) attachmentsLayout.visibility = View.GONE
                else {
                    attachmentsLayout.visibility = View.VISIBLE
                    attachmentsLayout.requestFocus()
                }
            }
            13 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                // Typed text takes precedence; the preview file is sent only when the input is
                // blank.
                if (!fragment.messageInput.text.isBlank()) {
                    val m = fragment.messageInput.text.toString()
                    // A non-null editingMessage means this send edits that message in place; it is
                    // cleared afterwards so the next send creates a new message.
                    if (fragment.viewModel.editingMessage != null) {
                        fragment.viewModel.updateMessage(fragment.viewModel.editingMessage!!, fragment.messageInput.text.toString())
                        fragment.viewModel.editingMessage = null
                    } else {
                        var temp: String = m
                        // Long messages are sent in chunks of at most 8000 characters
                        while (temp.length > 8000) {
                            fragment.viewModel.sendPlainText(temp.substring(0, 8000))
                            fragment.messageInput.setText("")
                            // Example: a 17,500-character message sends 8000, then 8000, and
                            // leaves 1500 for the final send below.
                            temp = temp.substring(8000)
                        }
                        // The first-message flag is persisted as the string "false" and logged
                        // once to Firebase Analytics, before the last chunk is sent.
                        if (fragment.viewModel.isUserFirstMessage) {
                            fragment.viewModel.isUserFirstMessage = false
                            fragment.viewModel.preferences.putString("userFirstMessage", "false")
                            val firebaseAnalytics = FirebaseAnalytics.getInstance(App.applicationContext())
                            firebaseAnalytics.logEvent("UserFirstMessage", null)
                        }
                        fragment.viewModel.sendPlainText(temp)
                    }
                    // Scrolling and clearing the reply happen for both edits and new messages.
                    fragment.scrollToBottom()
                    fragment.clearReply()
                } else if (fragment.chatPreview.visibility == View.VISIBLE && CommonUtils.isTrue(fragment.chatPreview.uri?.isNotBlank())) {
                    val id = fragment.viewModel.channelId
                    if (id != null) {
                        fragment.viewModel.sendFile(id, fragment.chatPreview.uri.toString())
                    }
                }
            }
            14 -> {
                var fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                // Sends the finished recording, then swaps the audio layout back for the text-send
                // layout, undoing branch 17's swap.
                fragment.sendAudioRecording()
                fragment.layoutSend.visibility = View.VISIBLE
                fragment.layoutAudio.visibility = View.GONE
            }
            15 -> {  // AUDIO PLAYER
                var fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                // audioPlayer and pendingFileName must be non-null here. A playing clip is
                // stopped, reset and prepared again; otherwise a pending isLoadingInitial prepares
                // it once and clears that flag.
                if (fragment.audioPlayer!!.isPlaying) {
                    fragment.audioPlayer!!.stop()
                    fragment.audioPlayer!!.reset()
                    fragment.audioPlayer!!.prepare(fragment.viewModel.pendingFileName!!)
                } else if (fragment.viewModel.isLoadingInitial) {
                    fragment.viewModel.isLoadingInitial = false
                    fragment.audioPlayer!!.prepare(fragment.viewModel.pendingFileName!!)
                }
                // canLoadMore forces one more prepare and is then cleared; without it an already
                // prepared player just resumes. Either way play is swapped for pause.
                if (fragment.viewModel.canLoadMore) {
                    fragment.viewModel.canLoadMore = false
                    fragment.audioPlayer!!.prepare(fragment.viewModel.pendingFileName!!)
                } else if (fragment.audioPlayer!!.prepared) {
                    fragment.audioPlayer!!.resume()
                }
                fragment.playButton.visibility = View.GONE
                fragment.pauseButton.visibility = View.VISIBLE
            }
            16 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                fragment.pauseButton.visibility = View.GONE
                fragment.playButton.visibility = View.VISIBLE
                // Swaps pause back to play before pausing, the reverse of branch 15.
                fragment.audioPlayer!!.pause()
            }
            17 -> { // AUDIO RECORDER
                var fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                fragment.layoutSend.visibility = View.GONE
                fragment.layoutAudio.visibility = View.VISIBLE
                fragment.startAudioRecording()
                // The mic icon fades from opaque to transparent over 1000 ms and back, repeating
                // forever, so one full blink takes 2 s until the animation is replaced or cleared.
                val anim = AlphaAnimation(1.0f, 0.0f)
                anim.duration = 1000
                anim.interpolator = LinearInterpolator()
                anim.repeatCount = Animation.INFINITE
                anim.repeatMode = Animation.REVERSE
                fragment.micIcon.startAnimation(anim)
                // Cancel is wired only here, so it acts on the recording just started.
                fragment.cancel.setOnClickListener(ChatClickListener(fragment, 18))
            }
            18 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                fragment.stopRecording()
                // Clearing pendingFileName drops the reference to the discarded recording.
                fragment.viewModel.pendingFileName = null
                fragment.layoutSend.visibility = View.VISIBLE
                fragment.layoutAudio.visibility = View.GONE
            }
            19 -> {
                val fragment = this.fragment
                val defaultIndex = ChatFragment.defaultIndex
                // Branch 19 and any unknown branch number both just clear the reply.
                fragment.clearReply()
            }
            else -> {
            val fragment = this.fragment
            val defaultIndex = ChatFragment.defaultIndex
            fragment.clearReply()
            }
        }
    }
}
