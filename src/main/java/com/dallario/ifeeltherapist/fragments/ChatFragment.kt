/*
 * Runs one chat conversation. ChatViewModel holds the message list, paging state, patient and
 * queued outgoing messages, and this fragment turns local broadcasts and user actions into
 * view-model calls and view changes. Live events arrive as LocalBroadcastManager intents whose
 * data extra is JSON. Receivers registered in onViewCreated parse that JSON and update the view
 * model's LiveData, and the ChatLiveDataObserver instances added there, each with an index, redraw
 * the screen. Unconfirmed outgoing messages are kept in pendingMessagesLiveData, saved to
 * preferences under conversationCacheKey, and resent after each save confirmation or channel
 * connection. Audio goes through startAudioRecording, startRecording, stopAudioRecording and
 * sendPendingFile in that order, while files, search results, scheduling and tools come back
 * through onActivityResult.
 */
package com.dallario.ifeeltherapist.fragments

import app.chat.ChatAdapter as ChatMessageAdapter
import app.chat.CountdownRunnable
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.ChatActivity
import com.dallario.ifeeltherapist.activities.FavoriteMessagesActivity
import com.dallario.ifeeltherapist.activities.SchedulingFromChatActivity
import com.dallario.ifeeltherapist.activities.SearchMessagesActivity
import com.dallario.ifeeltherapist.activities.VideoCallZoomActivity
import com.dallario.ifeeltherapist.domain.ExerciseMessageVO
import com.dallario.ifeeltherapist.domain.message.MessageVideoCallBO
import com.dallario.ifeeltherapist.domain.message.VideoCallDataBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.patient.PatientVideoBO
import com.dallario.ifeeltherapist.utils.ActionCableHelper
import com.dallario.ifeeltherapist.view.ChatPreviewView
import com.dallario.ifeeltherapist.viewmodels.ChatViewModel
import util.isTrue
import app.ui.AudioPlayer
import app.ui.EndlessScrollListener
import app.ui.FileUtils
import app.ui.PlaybackCallbacks
import java.io.File
import java.text.ParseException
import java.util.Timer
import java.util.TimerTask
import app.ui.listeners.ChatClickListener
import app.ui.listeners.ChatLiveDataObserver
import app.ui.listeners.ChatTextWatcher
import app.ui.listeners.TimerTick
import chat.ChatMessage
import org.apache.commons.lang3.StringUtils
import org.joda.time.format.DateTimeFormat
import org.json.JSONException
import org.json.JSONObject

/**
 * onViewCreated reads chatPreview, so bindViews must have bound the views before it runs.
 * onDestroy undoes the receiver registrations and the chat subscription that are made once the
 * view exists.
 */
class ChatFragment : BaseFragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var layoutDate: LinearLayout
    lateinit var audio: FrameLayout
    lateinit var videoNote: ImageView
    lateinit var audioPlay: FrameLayout
    lateinit var audioPause: FrameLayout
    lateinit var initial: TextView
    lateinit var duration: TextView
    lateinit var mSeekbarAudio: SeekBar
    private lateinit var generalsButton: ImageView
    lateinit var attachmentsLayout: LinearLayout
    lateinit var layoutVideoActivated: LinearLayout
    private lateinit var videocallText: TextView
    lateinit var layoutSend: View
    lateinit var text: EditText
    lateinit var send: FrameLayout
    lateinit var date: TextView
    private lateinit var videocallIcon: ImageView
    lateinit var layoutAudio: RelativeLayout
    lateinit var cancel: Button
    private lateinit var audioSend: Button
    lateinit var time: TextView
    lateinit var micIcon: ImageView
    private lateinit var layoutPreview: LinearLayout
    private lateinit var layoutTyping: LinearLayout
    lateinit var replyLayout: RelativeLayout
    lateinit var replyName: TextView
    lateinit var replyBody: TextView
    lateinit var cancelReply: ImageView
    lateinit var chatPreview: ChatPreviewView

    /**
     * Created once, by the page observer in onViewCreated, when recyclerView has no adapter yet.
     * It is null until then, so code that reaches it must allow for null.
     */
    var messageAdapter: ChatMessageAdapter? = null
    val viewModel: ChatViewModel by viewModels()
    /**
     * Set in onAttach. The user-status receiver and updateChat cast it to ChatActivity, so this
     * fragment must be hosted by one.
     */
    var hostActivity: Activity? = null
    var audioPlayer: AudioPlayer? = null
    var timer: Timer? = null
    /**
     * Handler() binds to the looper of the thread that builds the fragment. updateChat posts
     * TimerTick 0 through it.
     */
    val handler = Handler()
    /**
     * True while the user drags the seekbar, so ChatAudioListener.onSeek leaves the bar's progress
     * alone.
     */
    var isSeeking = false

    /**
     * Created with each AudioPlayer in stopAudioRecording. playbackListener reads it with !!, so
     * it is null until the first preview.
     */
    var listener: ChatAudioListener? = null

    /**
     * Created anew by each startRecording call. stopAudioRecording touches it only when
     * viewModel.isRefreshing says recording started.
     */
    lateinit var rec: MediaRecorder

    /**
     * Request codes for requestPermissions. Code 200 returns to the recording branch of
     * onRequestPermissionsResult, and code 400 returns to the file-download retry.
     */
    val REQUEST_RECORD_AUDIO = 200
    val REQUEST_STORAGE = 400
    /**
     * Registered as a field initializer, which runs at construction as AndroidX requires for
     * result launchers. When every permission is granted it opens the picker. On Android 11 and
     * later it first needs all-files access, which only the settings screen can grant. On any
     * denial no picker opens.
     */
    val requestMultiplePermissionsLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.all { it.value }) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        openFilePicker()
                    } else {
                        // All-files access can only be granted from the system settings screen
                        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                        intent.data = Uri.fromParts("package", requireContext().packageName, null)
                        startActivityLauncher.launch(intent)
                    }
                } else {
                    openFilePicker()
                }
            } else {
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }

    /**
     * Return point from the all-files access settings screen. The result code is ignored and the
     * access itself is checked again, so the picker opens only if the user turned access on.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    val startActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            if (Environment.isExternalStorageManager()) {
                openFilePicker()
            }
        }

    /**
     * Listens to chatPreview. Cancelling a picked file unlocks the text input and shows the mic
     * again, undoing what the REQUEST_PICK_FILE branch of onActivityResult did.
     */
    val chatPreviewListener = object : ChatPreviewView.ChatPreviewListener {
        override fun onCancel() {
            text.isEnabled = true
            toggleAudioMode(true)
        }

        // Hands the previewed file to openFile, which starts an outside viewer app for it.
        override fun onSendFile(message: File) {
            openFile(message)
        }
    }

    /**
     * Handles each incoming-message broadcast: it parses the JSON, builds a ChatMessage and
     * appends it unless it is already in the list. A getString or getInt on a missing key throws
     * JSONException, which drops that message. The optString and optBoolean reads tolerate missing
     * keys.
     */
    val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Each receiver here requires a non-null String under the data extra; a broadcast
            // without one is ignored.
            if (intent != null && intent.hasExtra("data") && intent.extras!!.get("data") != null) {
                val data = intent.extras!!.get("data") as String
                try {
                    val json = JSONObject(data)
                    val user = json.getInt("user_id")
                    // Accepted messages are those with a body sent by this chat's patient, plus
                    // any message of layout 10. For example, with patientId 42, a message with
                    // user_id 42 and a body is shown, while one with user_id 7 and layout 1 is
                    // skipped. patientId must parse as an Int.
                    if ((json.has("body") && user == viewModel.patientId.toInt()) || (json.getInt("layout") == 10)) {
                        val message = ChatMessage()
                        message.id = json.getString("id")
                        message.body = json.getString("body")
                        message.userId = user.toString()
                        message.layout = json.getInt("layout")
                        if (json.has("reply_message_body")) message.replyBody = json.getString("reply_message_body")
                        if (json.has("reply_message_user_id")) message.replyUserId = json.getString("reply_message_user_id")
                        if (json.has("reply_message_name")) message.replyName = json.getString("reply_message_name")
                        try {
                            message.receivedOn = json.getString("received_on")
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                        // The layout number selects which nested object carries the media: 2 reads
                        // audio, 3 reads video_object and 4 reads file, each for its url.
                        if (message.layout == 2) {
                            val audio = json.getJSONObject("audio")
                            message.audioUrl = audio.getString("url")
                        }

                        if (message.layout == 3) {
                            val video = json.getJSONObject("video_object")
                            message.videoUrl = video.getString("url")
                        }

                        if (message.layout == 4) {
                            val file = json.getJSONObject("file")
                            message.fileUrl = file.getString("url")
                        }

                        // Layout 6 is a video call. start_time, time_end and duration are required
                        // and the other call fields are optional. The banner is then redrawn from
                        // data.start_time and the call's type.
                        if (message.layout == 6) {
                            val videoCall = json.getJSONObject("video_call")
                            val humanReadable = videoCall.getString("start_time")
                            val endReadable = videoCall.getString("time_end")
                            val durationVideoCall = videoCall.getInt("duration")
                            message.videoCall = MessageVideoCallBO(humanReadable, durationVideoCall, endReadable)

                            val videoCallId = videoCall.optString("id")
                            val conversationVideoCallId = videoCall.optString("meeting_id")
                            val typeVideoCall = videoCall.optString("type_of_video_call")
                            val password = videoCall.optString("meeting_pass")
                            val statusVideoCall = videoCall.optBoolean("status")
                            val videoBo = PatientVideoBO(
                                videoCallId,
                                humanReadable,
                                conversationVideoCallId,
                                typeVideoCall,
                                password,
                                statusVideoCall
                            )
                            // data and its status_video_call are also required. A missing one
                            // drops the message before the banner is updated.
                            val data = json.getJSONObject("data")
                            val statusVideoCall1 = data.getString("status_video_call")
                            val originalStartTime = data.optString("original_start_time")
                            val startTime = data.optString("start_time")
                            message.videoCallData = VideoCallDataBO(statusVideoCall1, originalStartTime, startTime)
                            // The banner is refreshed on every video-call message, so the newest
                            // one decides its state.
                            showVideoCallBanner(
                                startTime,
                                videoBo.type,
                                videoBo
                            )
                        }
                        // Layout 10 carries an exercise tool, and all five tool fields are
                        // required.
                        if (message.layout == 10) {
                            val tool = json.getJSONObject("tool")
                            val id = tool.getString("id")
                            val image = tool.getString("image")
                            val title = tool.getString("title")
                            val locale = tool.getString("locale")
                            val typeOfExercise = tool.getString("type_of_exercise")
                            val toolVo = ExerciseMessageVO(id, title, typeOfExercise, image, locale)
                            message.tool = toolVo
                        }
                        // uuid is required, and messageSavedReceiver later matches message_id
                        // against it.
                        message.uuid = json.getString("uuid")


                        // The duplicate check uses ChatMessage equality. addMessage checks again,
                        // so a repeated broadcast of an equal message adds nothing the second
                        // time.
                        if (viewModel.messages.value != null) {
                            if (viewModel.messages.value!!.size > 0) {
                                if (!viewModel.messages.value!!.contains(message))
                                    addMessage(message)
                            } else {
                                addMessage(message)
                            }
                        } else {
                            addMessage(message)
                        }
                    }
                } catch (localJSONException: JSONException) {
                    localJSONException.printStackTrace()
                }

                // Runs for every broadcast that has data, including skipped or unparsable ones,
                // once the App instance is initialized. markAsRead needs a loaded user.
                if (App.accessor.instance.initialized) {
                    markAsRead(viewModel.channelId)
                }
            }
        }

    }

    /**
     * Handles the server's confirmation that a message was saved. message_id is matched against
     * each message's uuid to highlight the saved message, and against the pending queue to drop
     * that entry and send the next.
     */
    val messageSavedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.hasExtra("data") && intent.extras!!.get("data") != null) {
                val data = intent.extras!!.get("data") as String
                // The data extra can be the text null, in which case there is nothing to do.
                if (data != "null") {
                    val jsonObject = JSONObject(data)
                    val uuid = jsonObject.get("message_id")
                    if (viewModel.messages.value != null) {
                        if (viewModel.messages.value!!.size > 0) {
                            // Marks the saved message as new and points highlightedIndex at it, so
                            // updateMessagesView redraws just that row.
                            val chatMessage = viewModel.messages.value!!.firstOrNull {
                                it.uuid == uuid
                            }
                            if (chatMessage != null) {
                                chatMessage.isNew = true
                                viewModel.highlightedIndex = viewModel.messagesLiveData.value!!.indexOf(chatMessage)
                                viewModel.notifyDataChanged(viewModel.messagesLiveData)
                            }
                        }
                    }
                    // Example: with pending [A, B], a confirmation for A leaves [B], rewrites the
                    // cache as JSON and resends. A later confirmation for B leaves [] and no
                    // resend. A uuid that is not in the queue changes nothing.
                    val pendingMessages = viewModel.pendingMessagesLiveData.value
                    if ((pendingMessages?.isNotEmpty()).isTrue()) {
                        val pendingMsg = pendingMessages?.firstOrNull {
                            it.uuid == uuid
                        }
                        val preferenceKey = viewModel.conversationCacheKey
                        if (pendingMsg != null) {
                            viewModel.pendingMessagesLiveData.value?.remove(pendingMsg)
                            viewModel.preferences.putString(
                                preferenceKey,
                                Gson().toJson(viewModel.pendingMessagesLiveData.value)
                            )

                            if ((viewModel.pendingMessagesLiveData.value?.isNotEmpty()).isTrue()) {
                                viewModel.resendLastMessage()
                            }
                        }
                    }
                }
            }
        }

    }
    /**
     * Forwards status to ChatActivity.updateUserStatus. status must be a JSON boolean, otherwise
     * the cast throws.
     */
    val userStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.hasExtra("data") && intent.extras!!.get("data") != null) {
                val data = intent.extras!!.get("data") as String
                val jsonObject = JSONObject(data)
                val status = jsonObject.get("status") as Boolean
                (hostActivity as ChatActivity).updateUserStatus(status)
            }
        }

    }
    /**
     * Shows the typing indicator while state is true and hides it when state is false. state must
     * be a JSON boolean.
     */
    val typingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.hasExtra("data") && intent.extras!!.get("data") != null) {
                val data = intent.extras!!.get("data") as String
                val jsonObject = JSONObject(data)
                val state = jsonObject.get("state") as Boolean
                if (state)
                    layoutTyping.visibility = View.VISIBLE
                else
                    layoutTyping.visibility = View.GONE
            }
        }
    }

    /**
     * The content of data is not read. Every message whose localPath is blank gets isFailed, and
     * each one triggers its own notify with highlightedIndex on it, so after several matches
     * highlightedIndex points at the last one.
     */
    val clientReadMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.hasExtra("data") && intent.extras!!.get("data") != null) {
                if (viewModel.messagesLiveData.value != null) {
                    viewModel.messagesLiveData.value!!.forEach {
                        if (it.localPath.isBlank()) {
                            it.isFailed = true
                            viewModel.highlightedIndex = viewModel.messagesLiveData.value!!.indexOf(it)
                            viewModel.notifyDataChanged(viewModel.messagesLiveData)
                        }
                    }
                }
            }
        }
    }

    /**
     * On each connection to the channel, loads the cached pending queue if the key exists and
     * starts resending it. The intent itself is not read.
     */
    val onConnectedToChannelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (viewModel.preferences.contains(viewModel.conversationCacheKey).isTrue()) {
                val chatId = viewModel.channelId
                val pendingMessages: MutableList<ChatMessage> = Gson().fromJson(
                    viewModel.preferences.getString(viewModel.conversationCacheKey),
                    Array<ChatMessage>::class.java
                ).toMutableList()
                viewModel.pendingMessagesLiveData.value = pendingMessages
                viewModel.resendLastMessage()
            }
        }

    }

    /**
     * Only favourites and, for a stored user with videoCallEnabled, the video-call item are shown;
     * diffusion is always hidden. The findItem results are used directly, so the menu must define
     * all three ids.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val videoCallItem = menu.findItem(R.id.record)
        val favoritesItem = menu.findItem(R.id.favorite_messages)
        val diffusionItem = menu.findItem(R.id.diffusion)
        diffusionItem.isVisible = false
        favoritesItem.isVisible = true
        videoCallItem.isVisible =
            App.accessor.storedUser != null && App.accessor.storedUser!!.videoCallEnabled
    }

    /**
     * Undoes the registrations made in onViewCreated, saves the pending queue and drops the chat
     * subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        localBroadcastManager.unregisterReceiver(messageReceiver)
        localBroadcastManager.unregisterReceiver(messageSavedReceiver)
        localBroadcastManager.unregisterReceiver(userStatusReceiver)
        localBroadcastManager.unregisterReceiver(typingReceiver)
        localBroadcastManager.unregisterReceiver(clientReadMessageReceiver)
        localBroadcastManager.unregisterReceiver(onConnectedToChannelReceiver)
        // Only a non-empty queue is written. An empty one leaves the stored value as it was last
        // written by messageSavedReceiver.
        if (hostActivity != null && isAdded) {
            val pendingMessages = viewModel.pendingMessagesLiveData.value
            if ((pendingMessages?.isNotEmpty()).isTrue()) {
                val preferenceKey = viewModel.conversationCacheKey
                viewModel.preferences.putString(
                    preferenceKey,
                    Gson().toJson(pendingMessages)
                )
            }
        }

        val accessor = App.accessor
        val helper = accessor.helper
        // Unsubscribes only when the consumer still holds the subscription. It then removes every
        // channel with the same identifier through the iterator, so the list can shrink while it
        // is being walked.
        if (helper.chatSubscription != null && helper.consumer!!.subscriptions.contains(helper.chatSubscription!!)) helper.unsubscribe(
            helper.chatSubscription!!
        )
        if (helper.chatSubscription != null) {
            val iterator = helper.channels.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().identifier == helper.chatSubscription!!.identifier) {
                    iterator.remove()
                }
            }
        }
        // Cleared last, so markAsRead and the next subscribe find no leftover subscription.
        helper.chatSubscription = null
    }

    /**
     * Each handled item returns true; any other item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.search -> {
                val intent = Intent(activity, SearchMessagesActivity::class.java)
                intent.putExtra("channelId", viewModel.channelId)
                intent.putExtra("chat", viewModel.patientId)
                intent.putExtra("nickname", viewModel.patientName)
                intent.putExtra("channelName", viewModel.channelName)
                // The search screen gets pendingIndex after an earlier search, or the current page
                // otherwise, plus the whole message list as JSON. It answers on REQUEST_SEARCH.
                if (viewModel.pendingIndex > 0) {
                    intent.putExtra("page", viewModel.pendingIndex)
                } else {
                    intent.putExtra("page", viewModel.page.value)
                }
                val gson = Gson()
                intent.putExtra("messages", gson.toJson(viewModel.messages.value!!))
                startActivityForResult(intent, REQUEST_SEARCH)
                true
            }

            R.id.favorite_messages -> {
                val intent = Intent(activity, FavoriteMessagesActivity::class.java)
                intent.putExtra("channelId", viewModel.channelId)
                startActivity(intent)
                true
            }

            // Needs a loaded patient, whose nickname becomes the call topic.
            R.id.record -> {
                val intent = Intent(activity, VideoCallZoomActivity::class.java)
                intent.putExtra("conversationId", viewModel.channelId)
                intent.putExtra("topic", viewModel.patient.value!!.nickname)
                startActivity(intent)
                true
            }

            else -> {
                false
            }
        }
    }


    /**
     * An empty result, as from an interrupted request, counts as no denial for recording, so it
     * runs again. startAudioRecording re-checks permissions before it records. A download resumes
     * only on a non-empty result.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // One counter serves both branches, and only one branch runs per call.
        var permissionDenied = 0
        if (requestCode == REQUEST_RECORD_AUDIO) {
            if (grantResults.isNotEmpty()) {
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        permissionDenied++
                    }
                }
            }

            if (permissionDenied == 0) {
                startAudioRecording()
            } else {
                // On denial the recording panel is hidden and the normal input returns.
                layoutAudio.visibility = View.GONE
                layoutSend.visibility = View.VISIBLE
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (grantResults.isNotEmpty()) {
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        permissionDenied++
                    }
                }
            }
            // Needs the adapter and its selectedMessage from the download that asked for the
            // permission.
            if (permissionDenied == 0 && grantResults.isNotEmpty()) {
                if (messageAdapter != null) {
                    // Retry the file download that was waiting for the storage permission
                    messageAdapter!!.onDownloadFileListener.downloadFile(messageAdapter!!.selectedMessage!!.fileUrl)
                }
            }
        }
    }

    /**
     * Stores the host so that later code can check it is still attached and cast it to
     * ChatActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            hostActivity = context
        }
    }

    /**
     * Binds every view by id. ChatClickListener indexes 9 to 12 pick the action for the video
     * note, attach, generals and more-attachments buttons.
     */
    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.messages_list)
        text = view.findViewById(R.id.text)
        send = view.findViewById(R.id.send)
        layoutSend = view.findViewById(R.id.chat__container__chat_input)
        layoutTyping = view.findViewById(R.id.layout_typing)
        layoutDate = view.findViewById(R.id.layout_date)
        date = view.findViewById(R.id.date)
        layoutVideoActivated = view.findViewById(R.id.layout_video_activated)
        videocallText = view.findViewById(R.id.videocall_text)
        videocallIcon = view.findViewById(R.id.videocall_icon)
        audio = view.findViewById(R.id.audio)
        videoNote = view.findViewById(R.id.video_note)
        layoutAudio = view.findViewById(R.id.layout_audio)
        cancel = view.findViewById(R.id.cancel)
        audioSend = view.findViewById(R.id.send_audio)
        time = view.findViewById(R.id.time)
        micIcon = view.findViewById(R.id.mic_icon)
        layoutPreview = view.findViewById(R.id.layout_preview)
        audioPlay = view.findViewById(R.id.audio_play)
        audioPause = view.findViewById(R.id.audio_pause)
        initial = view.findViewById(R.id.initial)
        duration = view.findViewById(R.id.duration)
        mSeekbarAudio = view.findViewById(R.id.seekbar_audio)
        // Seekbar progress is in milliseconds, the same unit ChatAudioListener.onDuration uses
        // when it sets the max.
        mSeekbarAudio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The last position chosen by the user; only user moves update it.
            private var progress = 0
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    this.progress = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeeking = false
                // Seeks on release rather than on each move. For example, progress 75000 gives 1
                // minute and 15 seconds, shown as 01:15.
                audioPlayer!!.seekTo(progress)
                val mTimeInMilliseconds = progress
                val progressMinutes = mTimeInMilliseconds / 1000 / 60
                val progressSeconds = mTimeInMilliseconds / 1000 % 60
                initial.text = String.format("%02d:%02d", progressMinutes, progressSeconds)
            }
        })
        videoNote.setOnClickListener(ChatClickListener(this, 9))
        replyLayout = view.findViewById(R.id.layout_reply)
        replyName = view.findViewById(R.id.reply_name)
        replyBody = view.findViewById(R.id.reply_body)
        cancelReply = view.findViewById(R.id.cancel_reply)
        val attachments: ImageView = view.findViewById(R.id.chat__btn__attach)
        attachments.setOnClickListener(ChatClickListener(this, 10))
        generalsButton = view.findViewById(R.id.generals)
        val generals: TextView = view.findViewById(R.id.text_generals)
        generals.isVisible = true
        generalsButton.isVisible = true
        generalsButton.setOnClickListener(ChatClickListener(this, 11))
        attachmentsLayout = view.findViewById(R.id.layout_attachments)
        // The attachments panel hides itself as soon as it gains focus.
        attachmentsLayout.onFocusChangeListener = View.OnFocusChangeListener { focusedView, hasFocus ->
            if (hasFocus) {
                focusedView.visibility = View.GONE
            }
        }
        val moreAttachments: ImageView = view.findViewById(R.id.more_attachments)
        moreAttachments.setOnClickListener(ChatClickListener(this, 12))
        chatPreview = view.findViewById(R.id.chat_input__view__chat_preview)
    }

    /**
     * Hides any leftover attachments panel. While isPatientLoadPending is set, it also loads the
     * patient from the arguments. After a search, onActivityResult clears that flag so the
     * arguments do not overwrite the search state.
     */
    override fun onResume() {
        super.onResume()
        if (attachmentsLayout.isVisible) {
            attachmentsLayout.isVisible = false
        }
        if (arguments != null && viewModel.isPatientLoadPending) {
            if (requireArguments().containsKey("actualPatient")) {
                // channelId, channelName, chat and nickname must all be present as strings,
                // because a missing one cannot be cast to String. actualPatient, when given, is a
                // PatientBO in JSON.
                val clazz = (object : TypeToken<PatientBO>() {}).type
                viewModel.loadPatient(
                    channelId = requireArguments().get("channelId") as String,
                    channelName = requireArguments().get("channelName") as String,
                    patientId = requireArguments().get("chat") as String,
                    patientName = requireArguments().get("nickname") as String,
                    patient = Gson().fromJson<PatientBO>(
                        requireArguments().get("actualPatient") as String,
                        clazz
                    )
                )
            } else {
                viewModel.loadPatient(
                    channelId = requireArguments().get("channelId") as String,
                    channelName = requireArguments().get("channelName") as String,
                    patientId = requireArguments().get("chat") as String,
                    patientName = requireArguments().get("nickname") as String,
                    patient = null
                )
            }
        }
    }

    /**
     * Receivers are registered under the action names their broadcasts use. Each observer follows
     * viewLifecycleOwner, and the ChatLiveDataObserver index picks the handling for its LiveData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chatPreview.setListener(chatPreviewListener)
        setHasOptionsMenu(true)
        val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        localBroadcastManager.registerReceiver(
            messageReceiver,
            IntentFilter("messageReceived")
        )
        localBroadcastManager.registerReceiver(
            messageSavedReceiver,
            IntentFilter("messageSavedChat")
        )
        localBroadcastManager.registerReceiver(
            userStatusReceiver,
            IntentFilter("userStatusChat")
        )
        localBroadcastManager.registerReceiver(typingReceiver, IntentFilter("typingChat"))
        localBroadcastManager.registerReceiver(
            clientReadMessageReceiver,
            IntentFilter("clientReadMessage")
        )
        localBroadcastManager.registerReceiver(
            onConnectedToChannelReceiver,
            IntentFilter("connectedToChannel")
        )
        viewModel.messages.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 0)
        )
        viewModel.pendingMessagesData.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 3)
        )
        // Builds the adapter on the first page emission only. createAdapter needs user and patient
        // to hold values by then, and the layout manager is set before initScrollListener casts
        // it.
        viewModel.page.observe(viewLifecycleOwner, Observer { page ->
            if (recyclerView.adapter == null) {
                messageAdapter = createAdapter()
                recyclerView.adapter = messageAdapter
                recyclerView.setHasFixedSize(true)
                recyclerView.layoutManager = LinearLayoutManager(context)
                initScrollListener(page)
            }
        })
        viewModel.patient.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 4)
        )
        viewModel.error.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 5)
        )
        viewModel.errorWithTitle.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 6)
        )
        viewModel.loading.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 7)
        )
        viewModel.hasScheduled.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 8)
        )
        viewModel.hasToPaintMessageLiveData.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 9)
        )
        viewModel.hasToResetSend.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 10)
        )
        viewModel.audioDurationAndMessage.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 1)
        )
        viewModel.bitmapAndMessage.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 2)
        )
        viewModel.downloadedFile.observe(
            viewLifecycleOwner,
            ChatLiveDataObserver(this, 11)
        )
    }

    /**
     * DATE_TIME_FORMAT shows the banner's start time, ISO_FORMAT parses server dates, and
     * DAY_FORMAT is the floating date shown while scrolling.
     */
    val DATE_TIME_FORMAT: String = "dd/MM/yyyy HH:mm"
    val ISO_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    val DAY_FORMAT: String = "EEEE, dd MMMM yyyy"


    val REQUEST_PICK_FILE = 123
    val REQUEST_SCHEDULING = 100
    val REQUEST_SEARCH = 111
    val REQUEST_TOOL = 222

    /**
     * Each branch needs RESULT_OK and its own request code, so cancelled results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCHEDULING) {
            // Scheduling result: an optional url is sent as a file into the current channel. Then
            // the chat extras, all of which are required, replace the channel and patient, and
            // updateChat resubscribes.
            if (intent!!.extras!!.get("url") != null) {
                val url = intent.extras!!.get("url") as String
                viewModel.sendFile(viewModel.channelId!!, url)
            }
            viewModel.channelName = intent.extras!!.get("channelName") as String
            viewModel.channelId = intent.extras!!.get("channelId") as String
            viewModel.patientId = intent.extras!!.get("chat") as String
            viewModel.patientName = intent.extras!!.get("nickname") as String
            updateChat()
        }

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_FILE) {
            if (intent!!.data != null) {
                val uri = intent.data!!
                if (hostActivity != null && isAdded) {
                    // Runs only while attached. The uri is resolved to a file, the text input is
                    // cleared and locked, the send button replaces the mic, and chatPreview shows
                    // the file until it is sent or cancelled.
                    val file = FileUtils.getPathFromUri(App.accessor.instance, uri, requireActivity())
                    if (file != null) {
                        text.text = null
                        text.isEnabled = false
                        toggleAudioMode(false)
                        chatPreview.setUriAndUpdatePreview(file)
                    }
                }
            }
            if (attachmentsLayout.visibility == View.VISIBLE) {
                attachmentsLayout.visibility = View.GONE
            }
        }

        // Search result: the returned list replaces the messages, and selectedMessage and the page
        // record where to go back to. isPatientLoadPending is cleared so onResume does not reload
        // over it.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SEARCH) {
            if (intent!!.extras!!.get("messages") != null) {
                val listType = object : TypeToken<ArrayList<ChatMessage>>() {}.type
                val messages = intent.extras!!.get("messages") as String
                val newMessages = ArrayList<ChatMessage>()
                newMessages.addAll(Gson().fromJson(messages, listType))
                val messageType = object : TypeToken<ChatMessage>() {}.type
                viewModel.selectedMessage = Gson().fromJson(
                    intent.extras!!.get("selectedMessage") as String,
                    messageType
                )
                viewModel.pendingIndex = intent.extras!!.get("page") as Int
                // setValue empties the list at once. postValue delivers the new list later on the
                // main thread, so observers see the empty list first.
                viewModel.messagesLiveData.value = mutableListOf()
                viewModel.messagesLiveData.postValue(newMessages.toMutableList())
                viewModel.isPatientLoadPending = false
            }
            viewModel.channelName = intent.extras!!.get("channelName") as String
            viewModel.channelId = intent.extras!!.get("channelId") as String
            viewModel.patientId = intent.extras!!.get("chat") as String
            viewModel.patientName = intent.extras!!.get("nickname") as String
            // With isInitialized false, updateChat only sets the flag again and skips TimerTick 0.
            viewModel.isInitialized = false
            updateChat()
        }

        // Tool result: the tool message is sent with layout 10, the same layout messageReceiver
        // reads tools from. Bundle.getInt gives 0 for a missing contentType.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TOOL) {
            var message: String? = null
            var toolId: String? = null
            var toolLanguage: String? = null
            var contentType: Int? = null
            if (intent != null) {
                message = intent.extras?.getString("toolMessage")
                toolId = intent.extras?.getString("toolId")
                toolLanguage = intent.extras?.getString("toolLanguage")
                contentType = intent.extras?.getInt("contentType")
            }
            if (message != null && toolId != null) {
                viewModel.sendTextMessage(message, 10, toolId, contentType, toolLanguage)

            }
            // The panel is hidden even when nothing was sent.
            attachmentsLayout.visibility = View.GONE
        }
    }

    /**
     * Does nothing until the user is loaded. Each call subscribes to the conversation by user and
     * patient id, refreshes the toolbar, and adds another text watcher and another paging scroll
     * listener, so repeated calls stack listeners.
     */
    fun updateChat() {
        if (viewModel.user.value != null) {
            val userId = "" + viewModel.user.value!!.id
            val chatId = "" + viewModel.patientId
            App.accessor.helper.subscribe("ConversationChannel", userId, chatId, CONVERSATION_CHANNEL_CALLBACK)
            if (activity != null && viewModel.user.value != null) {
                // Needs the patient loaded and the host to be a ChatActivity.
                val chatActivity = hostActivity as ChatActivity
                chatActivity.setupToolbar(viewModel.patientName, Gson().toJson(viewModel.patient.value!!))
            }
            text.addTextChangedListener(ChatTextWatcher(this))
            if (activity != null) {
                initScrollListener(1)
                // The first call only marks the chat as initialized; later calls post TimerTick 0.
                if (viewModel.isInitialized) {
                    handler.post(TimerTick(this, 0))
                } else {
                    viewModel.isInitialized = true
                }
            }
        }
    }

    /**
     * Requires a loaded user. The subscription is chosen by from, which is set to chat here, so
     * the request goes through chatSubscription; nothing is sent while that is null.
     */
    fun markAsRead(conversationId: String?) {
        val parameters = HashMap<String, String?>()
        parameters["conversation_id"] = conversationId
        parameters["user_id"] = "" + viewModel.user.value!!.id

        val helper: ActionCableHelper = App.accessor.helper
        val from = "chat"
        if (from == "global") {
            if (helper.globalSubscription != null) {
                helper.globalSubscription!!.perform("mark_as_read", parameters)
            }
        } else {
            if (helper.chatSubscription != null) {
                helper.chatSubscription!!.perform("mark_as_read", parameters)
            }
        }
    }

    /**
     * Opens a local file in an outside viewer. It shares the file through FileProvider, takes the
     * MIME type from the extension, and grants read and write access to every app that can handle
     * the intent.
     */
    fun openFile(file: File) {
        val context = App.accessor
        // The authority is the package name plus .provider, so a provider with that authority must
        // be declared.
        val uri = FileProvider.getUriForFile(
            context.instance,
            context.instance.packageName + ".provider",
            file
        )
        val target = Intent(Intent.ACTION_VIEW)
        // An extension that MimeTypeMap does not know yields a null type.
        val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())


        val mime = MimeTypeMap.getSingleton()
        var type = mime.getMimeTypeFromExtension(extension)

        target.setDataAndType(uri, type)
        target.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val resInfoList = requireActivity().packageManager
            .queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            requireActivity().grantUriPermission(
                packageName,
                uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        // With no viewer installed, a toast is shown and no activity starts.
        try {
            requireActivity().startActivity(target)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(hostActivity, "No Application available to view PDF", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Runs only while attached. Records from the mic as AAC in MPEG-4 to a fixed file in the app's
     * external files directory, so each recording replaces the last.
     */
    fun startRecording() {
        if (hostActivity != null && isAdded) {
            rec = MediaRecorder()
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            viewModel.pendingFileName =
                requireContext().getExternalFilesDir(null)!!.absolutePath + "/audioMessage.3gpp"
            rec.setOutputFile(viewModel.pendingFileName)
            try {
                rec.prepare()
                rec.start()
                // isRefreshing marks a running recorder; stopAudioRecording stops and releases it
                // only when this is set.
                viewModel.isRefreshing = true
            } catch (e: Exception) {
                // If prepare or start fails, the recorder is released, the normal input returns
                // and no timer starts.
                e.printStackTrace()
                rec.release()
                layoutAudio.visibility = View.GONE
                layoutSend.visibility = View.VISIBLE
                return
            }
            viewModel.currentPage = 2
            // A daemon timer, so it does not keep the process alive. The first tick comes after
            // one second and then every second. The task runs on the timer's thread, so it posts
            // TimerTick 1 through the time view to reach the UI thread.
            timer = Timer("hello", true)
            val updateTimeTask: TimerTask = object : TimerTask() {
                override fun run() {
                    time.post(TimerTick(this@ChatFragment, 1))
                }
            }
            timer!!.schedule(updateTimeTask, 1000, 1000)
        }
    }

    /**
     * Jumps to the last index, where the newest message is.
     */
    fun scrollToBottom(messages: List<ChatMessage>) {
        recyclerView.scrollToPosition(messages.size - 1)
    }

    /**
     * Drops both reply and edit state and clears the input and the reply bar.
     */
    fun clearReply() {
        viewModel.editingMessage = null
        viewModel.replyTo = null
        replyLayout.isVisible = false
        replyName.text = ""
        replyBody.text = ""
        text.setText("")
        viewModel.replyTo = null
    }

    /**
     * true shows the mic and hides and disables send; false does the opposite.
     */
    fun toggleAudioMode(switch: Boolean) {
        send.isEnabled = !switch
        send.isVisible = !switch
        audio.isVisible = switch
    }

    /**
     * Started without a result, so it does not come back through REQUEST_SCHEDULING. The channel
     * id is passed under the patientId key.
     */
    fun openScheduling() {
        var i: Intent?

        i = Intent(activity, SchedulingFromChatActivity::class.java)
        i.putExtra("fragment", "create")
        i.putExtra("patientId", viewModel.channelId)
        i.putExtra("patientName", viewModel.patientName)

        startActivity(i)
    }

    /**
     * Sends the file from the last recording; pendingFileName and channelId must both be set.
     */
    fun sendPendingFile() {
        audio.isVisible = false
        audio.isEnabled = false
        audio.isActivated = false
        viewModel.sendFile(
            viewModel.channelId!!,
            viewModel.pendingFileName!!
        )
    }

    /**
     * Needs activity to be a BaseActivity and the user and patient to be loaded. Each callback
     * object wraps this fragment.
     */
    fun createAdapter(): ChatMessageAdapter {
        return ChatMessageAdapter(
            activity as BaseActivity,
            "" + viewModel.user.value!!.id,
            App.accessor.instance,
            viewModel.patient.value!!,
            ChatMessageActionListener(this),
            ChatStoragePermissionRequester(this),
            ChatFileDownloader(this),
            ChatMessageFileSaveListener(this),
            ChatMessageActionListener2(this),
            ChatToolClickListener(this)
        )
    }

    fun openFilePicker() {

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, MIME_TYPES)
        startActivityForResult(intent, REQUEST_PICK_FILE)
    }

    /**
     * Turns the send-audio button into stop (ChatClickListener 0) and hides any old preview. It
     * then records at once if permitted, or asks for permission; the result comes back through
     * onRequestPermissionsResult, which calls this method again.
     */
    @SuppressLint("WrongConstant")
    fun startAudioRecording() {
        viewModel.canSend = true
        layoutPreview.visibility = View.GONE

        audioSend.text = getString(R.string.stop)
        audioSend.setOnClickListener(ChatClickListener(this, 0))
        // Before Android 10, writing the recording also needs WRITE_EXTERNAL_STORAGE. From Android
        // 10 on, only RECORD_AUDIO is asked for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startRecording()
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                    ),
                    REQUEST_RECORD_AUDIO
                )
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.RECORD_AUDIO
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
            } else {
                startRecording()
            }
        }
    }

    /**
     * Stops the timer and the recorder and switches the button to send (ChatClickListener 14). It
     * then prepares a playback preview of pendingFileName with a new AudioPlayer and listener.
     */
    fun stopAudioRecording() {
        val actualTime = time.text.toString()
        // A null timer means no recording started its clock, and the display and page counters are
        // reset only when a timer exists.
        if (timer != null) {
            timer!!.cancel()
            time.text = "00:00"
            viewModel.currentPage = 0
            viewModel.lastPage = 0
        }
        if (viewModel.isRefreshing) {
            rec.stop()
            rec.release()
            viewModel.isRefreshing = false
        }
        
        audioSend.text = getString(R.string.send)
        audioSend.setOnClickListener(ChatClickListener(this, 14))
        layoutPreview.visibility = View.VISIBLE

        // A fresh player and listener are made each time, and playbackListener now returns this
        // listener.
        audioPlayer = AudioPlayer(requireActivity()).also {
            listener = ChatAudioListener()
            it.listener = listener
        }

        viewModel.hasAudioPreview = true
        // Asks the view model for the recording's duration; the result arrives through
        // audioDurationAndMessage, which is observed with index 1.
        viewModel.downloadAudioDuration(viewModel.pendingFileName!!, null)
        audioPlay.setOnClickListener(ChatClickListener(this, 15))
        audioPause.setOnClickListener(ChatClickListener(this, 16))
    }

    /**
     * Playback callbacks of the preview player, which drive the seekbar and the time labels.
     */
    inner class ChatAudioListener : PlaybackCallbacks() {
        /**
         * Only logs the state name: -1 is invalid, and 0 to 3 are playing, paused, reset and
         * completed.
         */
        override fun onStateChange(playbackStateCode: Int) {
            MyLogger.print(
                "onStateChanged(%s)".format(
                    when (playbackStateCode) {
                        -1 -> "INVALID"
                        0 -> "PLAYING"
                        1 -> "PAUSED"
                        2 -> "RESET"
                        3 -> "COMPLETED"
                        else -> "N/A"
                    }
                )
            )
        }

        /**
         * The duration in milliseconds becomes the seekbar max and the mm:ss text, so 125000 shows
         * 02:05.
         */
        override fun onDuration(duration: Int) {
            mSeekbarAudio.max = duration
            val progressMinutes = duration / 1000 / 60
            val progressSeconds = duration / 1000 % 60
            this@ChatFragment.duration.text = String.format("%02d:%02d", progressMinutes, progressSeconds)
        }

        /**
         * On Android 7 and later the bar animates to the new position, and the time text below is
         * updated even while the user drags.
         */
        override fun onSeek(progress: Int) {
            // Skip programmatic updates while the user is dragging the seekbar
            if (!isSeeking) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mSeekbarAudio.setProgress(progress, true)
                } else {
                    mSeekbarAudio.progress = progress
                }
            }

            val progressMinutes = progress / 1000 / 60
            val progressSeconds = progress / 1000 % 60
            // The text is updated through CountdownRunnable with mode 2 on the UI thread.
            requireActivity().runOnUiThread(
                CountdownRunnable(
                    this@ChatFragment,
                    progressMinutes,
                    progressSeconds,
                    2
                )
            )
        }

        /**
         * Shows the play button again, resets the player and sets isLoadingInitial.
         */
        override fun onCompleted() {
            audioPause.isVisible = false
            audioPlay.isVisible = true
            audioPlayer!!.reset()
            viewModel.isLoadingInitial = true
        }
    }

    /**
     * Adds a new ConversationPagingListener on each call, with page passed as its visibleThreshold
     * and a FloatingDateListener for the floating date. recyclerView must already have a
     * LinearLayoutManager.
     */
    fun initScrollListener(page: Int) {
        val scrollListener = recyclerView.layoutManager
        val observer = FloatingDateListener(this)
        recyclerView.addOnScrollListener(
            ConversationPagingListener(page, this, scrollListener, observer)
        )
    }

    /**
     * Appends at the end, so the newest message is last, and skips a message already in the list.
     * With no list yet, a one-item list is posted.
     */
    fun addMessage(message: ChatMessage) {
        if (viewModel.messages.value != null) {
            if (!viewModel.messages.value!!.contains(message)) {
                viewModel.insertMessage(viewModel.messages.value!!.size, message)
            }
        } else {
            viewModel.messagesLiveData.postValue(mutableListOf(message).toMutableList())
        }
    }

    /**
     * Sets the banner text, the icon and the banner's click action, which is a ChatClickListener
     * index from 1 to 8 chosen by status, time and videoBo.
     */
    fun showVideoCallBanner(
        messageText: String,
        status: String?,
        videoBo: PatientVideoBO?,
    ) {
        // messageText must be in ISO_FORMAT here, otherwise parsing throws.
        if (status == "scheduled") {
            val start: String = DateTimeFormat.forPattern(DATE_TIME_FORMAT).print(
                DateTimeFormat.forPattern(ISO_FORMAT).parseDateTime(messageText)
            )
            videocallText.text = getString(R.string.scheduled_call_text, start)
            videocallIcon.setImageResource(R.mipmap.videocall_scheduled)

            // The call can be joined from an hour before its start until an hour after it
            val userStartTime = DateTimeFormat.forPattern(ISO_FORMAT).parseDateTime(messageText).minusHours(1)
            val userEndTime = DateTimeFormat.forPattern(ISO_FORMAT).parseDateTime(messageText).plusHours(1)
            // Example: a call starts at 10:00 and it is now 09:30, so the window is 09:00 to 11:00
            // and the call is joinable. An active call with a password gets index 1, one without a
            // password gets 2, and an inactive call gets 3. At 11:30 the window has closed and
            // index 4 is used.
            if (userStartTime.isBeforeNow && userEndTime.isAfterNow) {

                // videoBo must be non-null whenever the window is open, and for instant calls.
                if (videoBo!!.status) {
                    if (videoBo.password.isNotBlank()) {
                        layoutVideoActivated.setOnClickListener(
                            ChatClickListener(
                                this,
                                1
                            )
                        )
                    } else {
                        layoutVideoActivated.setOnClickListener(
                            ChatClickListener(
                                this,
                                2
                            )
                        )
                    }
                } else {
                    layoutVideoActivated.setOnClickListener(ChatClickListener(this, 3))
                }
            } else {
                layoutVideoActivated.setOnClickListener(ChatClickListener(this, 4))
            }
        } else {
            if (status == "instant") {
                videocallText.text = getString(R.string.videocall_banner_text_instant)
                videocallIcon.setImageResource(R.mipmap.videocall_scheduled)
                if (videoBo!!.status) {
                    layoutVideoActivated.setOnClickListener(ChatClickListener(this, 5))
                } else {
                    layoutVideoActivated.setOnClickListener(ChatClickListener(this, 6))
                }
            } else {
                // Any other status gets the same text and icon. A non-blank status picks index 7,
                // and a blank or null status picks index 8.
                if ((status?.isNotBlank()).isTrue()) {
                    videocallText.text = getString(R.string.videocall_banner_text_nothing)
                    videocallIcon.setImageResource(R.mipmap.videocall_not_scheduled)
                    layoutVideoActivated.setOnClickListener(
                        ChatClickListener(
                            this,
                            7
                        )
                    )
                } else {
                    videocallText.text = getString(R.string.videocall_banner_text_nothing)
                    videocallIcon.setImageResource(R.mipmap.videocall_not_scheduled)
                    layoutVideoActivated.setOnClickListener(
                        ChatClickListener(
                            this,
                            8
                        )
                    )
                }
            }
        }

    }

    /**
     * Callback interfaces implemented by the wrapper objects that createAdapter passes to the
     * adapter.
     */
    interface ActionCallback {
        fun requestStoragePermission()
    }

    interface MessageCallback {
        fun sendMessage(message: ChatMessage)
    }

    interface StringCallback {
        fun downloadFile(fileUrl: String)
    }

    interface MessageStringCallback {
        fun saveMessageFile(fileUrl: String, message: ChatMessage)
    }

    /**
     * Actions on a single message: reply, edit, delete, copy, and the two uuid actions.
     */
    interface MessageActionListener {
        fun onReplyRequested(message: ChatMessage)
        fun onEditRequested(message: ChatMessage)
        fun onDeleteRequested(message: ChatMessage)
        fun onCopyText(body: String)
        fun onHideUuid(uuid: String)
        fun onSelectUuid(uuid: String)
    }

    interface ExerciseCallback {
        fun openToolContent(exercise: ExerciseMessageVO)
    }


    // The listeners reach the members above under these names
    val messageInput: EditText get() = text
    val inputField: EditText get() = text
    // The mic shows while the input is blank and the send button once there is text (toggleAudioMode)
    val sendButton: FrameLayout get() = send
    val audioButton: FrameLayout get() = audio
    val playButton: FrameLayout get() = audioPlay
    val pauseButton: FrameLayout get() = audioPause
    val recorder: MediaRecorder get() = rec
    val timerText: TextView get() = time
    var chatAdapter: ChatMessageAdapter?
        get() = messageAdapter
        set(value) { messageAdapter = value }
    val chatViewModel: ChatViewModel get() = viewModel
    /**
     * Throws until stopAudioRecording has created a listener.
     */
    val playbackListener: ChatAudioListener get() = listener!!
    val permissionRequestCode: Int get() = REQUEST_STORAGE
    val permissionLauncher: ActivityResultLauncher<Array<String>> get() = requestMultiplePermissionsLauncher
    val contentSharingRequestCode: Int get() = REQUEST_TOOL
    // The video note comes back as REQUEST_SCHEDULING does: a url plus the chat extras
    val videoCaptureRequestCode: Int get() = REQUEST_SCHEDULING
    val activityContext: Context get() = requireActivity()
    val floatingDate: TextView get() = date
    val displayPattern: String get() = DAY_FORMAT
    val parsePattern: String get() = ISO_FORMAT

    fun stopRecording() = stopAudioRecording()

    fun sendAudioRecording() = sendPendingFile()

    /**
     * Resubscribes and reloads the first page.
     */
    fun refreshChat() {
        updateChat()
        loadConversation(1)
    }

    /**
     * Requires channelId to be set.
     */
    fun loadConversation(page: Int) {
        viewModel.getConversation(viewModel.channelId!!, page)
    }

    // channelId is unused: the subscription goes by user and patient
    fun subscribeChannel(channelId: String?) {
        if (viewModel.user.value != null) {
            App.accessor.helper.subscribe("ConversationChannel", "" + viewModel.user.value!!.id, "" + viewModel.patientId, CONVERSATION_CHANNEL_CALLBACK)
        }
    }

    /**
     * A null list counts as empty.
     */
    fun scrollToBottom() {
        scrollToBottom(viewModel.messages.value.orEmpty())
    }

    // Restarts paging from the page the search screen came back with
    fun scrollToPending(page: Int) {
        initScrollListener(page)
    }

    /**
     * A message changed in place (edited, deleted, favourite) is redrawn where it is; an older page
     * goes on top and keeps the position; anything else scrolls to the newest message.
     */
    fun updateMessagesView(messages: List<ChatMessage>) {
        if (viewModel.highlightedIndex > -1) {
            messageAdapter?.notifyItemChanged(viewModel.highlightedIndex)
        } else if (viewModel.isLoadingOlder) {
            // Clears the flag, so only that one update keeps the position.
            viewModel.isLoadingOlder = false
        } else {
            scrollToBottom(messages)
        }
    }

    // The observer reports every later list emission; the chat has no refresh indicator to show it
    fun setRefreshing(value: Boolean) {}

    /**
     * Goes through addMessage, so duplicates are skipped.
     */
    fun handleMessage(message: ChatMessage) {
        addMessage(message)
    }

    fun handleDownloadedFile(file: File) {
        openFile(file)
    }

    fun onPermissionsGranted() {
        openFilePicker()
    }

    // The recording reached its limit and the recorder is already stopped
    fun onRecordingStopped() {
        stopAudioRecording()
    }

    fun updateSendButton(isBlank: Boolean) {
        toggleAudioMode(isBlank)
    }

    fun showVideoPreview(startTime: String?, type: String?, video: PatientVideoBO?) {
        showVideoCallBanner(startTime.orEmpty(), type, video)
    }

    // With no call to join, the banner offers to schedule one
    fun showOptions() {
        openScheduling()
    }

    // The attachments panel is the screen's one pop-up; a message action closes it
    fun dismissPopup() {
        if (attachmentsLayout.isVisible) {
            attachmentsLayout.isVisible = false
        }
    }

    /**
     * Told by EndlessScrollListener of the first visible position: while the list moves and when it
     * comes to rest.
     */
    interface IndexCallback {
        fun onScrollActive(position: Int)
        fun onScrollIdle(position: Int)
    }

    /**
     * Adds nothing to IndexCallback; FloatingDateListener implements it.
     */
    interface ScrollCallback : IndexCallback

    /**
     * The constructor casts the manager to LinearLayoutManager and asserts it is non-null, so a
     * missing manager or one of another type throws. The direction passed on is up.
     */
    class ConversationPagingListener(
        visibleThreshold: Int,
        private val fragment: ChatFragment,
        manager: RecyclerView.LayoutManager?,
        listener: FloatingDateListener?
    ) : EndlessScrollListener((manager as LinearLayoutManager?)!!, visibleThreshold, "up", listener) {
        /**
         * Worked numbers with PAGE_SIZE 25: with 25 messages and page 2, 25 >= 25, so page 2
         * loads. With 30 messages and page 2, 25 < 30, so nothing loads. Fewer than 25 messages
         * never load more, and neither does a messageCount of 0.
         */
        override fun onLoadMore(page: Int, view: RecyclerView) {
            // Loads the next page only when every page scrolled so far is already full.
            if ((fragment.viewModel.messages.value!!.size >= PAGE_SIZE)
                && ((page - 1) * PAGE_SIZE >= fragment.viewModel.messages.value!!.size)
                && fragment.viewModel.messageCount > 0
            ) {
                fragment.viewModel.getConversation(fragment.viewModel.channelId!!, page)
            }
        }
    }

    /**
     * While scrolling, shows the date of the first visible message, parsed with ISO_FORMAT,
     * printed with DAY_FORMAT and capitalised; hides it when scrolling stops.
     */
    class FloatingDateListener(private val chatFragment: ChatFragment) :
        ScrollCallback {
        override fun onScrollActive(position: Int) {
            chatFragment.layoutDate.visibility = View.VISIBLE
            // Out-of-range positions and messages with a blank date leave the old text in place.
            if ((0 <= position) && (chatFragment.viewModel.messages.value != null) && (chatFragment.viewModel.messages.value!!.size > position)) {
                if (!chatFragment.viewModel.messages.value!![position].date.isBlank()) {
                    chatFragment.floatingDate.text =
                        StringUtils.capitalize(
                            DateTimeFormat.forPattern(chatFragment.displayPattern)
                                .print(
                                    DateTimeFormat.forPattern(chatFragment.parsePattern)
                                        .parseDateTime(chatFragment.viewModel.messages.value!![position].date)
                                )
                        )
                }
            }
        }

        override fun onScrollIdle(position: Int) {
            chatFragment.layoutDate.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Rows per page, used in ConversationPagingListener's checks.
         */
        private const val PAGE_SIZE: Int = 25
        const val defaultIndex: Int = 0
        // The "who" of the chat subscription; markAsRead sends through it
        const val CONVERSATION_CHANNEL_CALLBACK = "chat"
        /**
         * The types openFilePicker offers.
         */
        val MIME_TYPES = arrayOf(
            "image/*", "video/*", "audio/*", "application/pdf", "text/plain", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        )
    }

    /**
     * Only inflates the layout; the views are bound in bindViews.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }
}
