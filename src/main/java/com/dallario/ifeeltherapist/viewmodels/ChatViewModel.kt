/*
 * Backs a chat screen between the stored user and one patient: it loads conversation pages and
 * patient details, sends text and files, edits, deletes and favorites messages, downloads files
 * and reads audio durations and video frames. Most actions launch a coroutine on Dispatchers.IO,
 * call a use case that returns a Result, toggle loading and report errors through showError. On
 * success they change the shared messages list in place and then re-post the same LiveData so
 * observers redraw. initChannel or loadPatient should run first, because the cache key and
 * sendMessage read channelId and patientId. Failed text sends are queued in pendingMessages and
 * saved to preferences; a successful resend is parked in pendingMessage until the next
 * getConversation appends it.
 */
package com.dallario.ifeeltherapist.viewmodels

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import androidx.core.text.HtmlCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import chat.ChatFileDownloader
import chat.ChatRepositoryHolderD as DeleteMessageFromFavoriteUseCase
import chat.ChatRepositoryHolderH as DeleteMessageUseCase
import chat.ChatRepositoryHolderA as GetConversationUseCase
import chat.ChatRepositoryHolderB as MarkMessageAsFavoriteUseCase
import chat.ChatRepositoryHolderE as SendFileUseCase
import chat.ChatRepositoryHolderF as SendMessageUseCase
import chat.ChatRepositoryHolderG as UpdateMessageUseCase
import com.google.gson.Gson
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.domain.ExerciseMessageVO
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import result.Result
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import chat.ChatMessage
import chat.ChatMessageMapper
import kotlinx.coroutines.Dispatchers
import patient.GetPatientUseCase

class ChatViewModel : BaseViewModel() {

    /**
     * Starts true and is cleared by sendTextMessage; while it is true, a failed send is not queued
     * in pendingMessages.
     */
    var isFirstSend = true
    var pendingFileName: String? = null
    var isSubscribed = false
    var channelId: String? = null
    var channelName: String? = null

    /**
     * Used both as the preferences key for the pending queue and as the channel argument of text
     * sends; with channelId still null the template yields "conversation_null".
     */
    fun getConversationCacheKey(): String = "conversation_$channelId"
    private val getPatientUseCase = GetPatientUseCase()
    private val getConversationUseCase = GetConversationUseCase()
    private val markMessageAsFavoriteUseCase = MarkMessageAsFavoriteUseCase()
    private val deleteMessageFromFavoriteUseCase = DeleteMessageFromFavoriteUseCase()
    private val sendFileUseCase = SendFileUseCase()
    private val downloadFileUseCase = ChatFileDownloader()
    private val sendMessageUseCase = SendMessageUseCase()
    private val updateMessageUseCase = UpdateMessageUseCase()
    private val deleteMessageUseCase = DeleteMessageUseCase()

    // A tool's slot number is its place here plus one: podcast 1, exercise 2, pill 3
    private val toolTypes = listOf("podcast", "exercise", "pill")

    /**
     * Preference store that holds the serialized pending queue and the flags getConversation reads
     * and writes.
     */
    val preferences = ObfuscatedPreferences(
        App.accessor.getInstance(),
        "ifeeltherapist_preferences",
        "PREFERENCES_KEY_PLACEHOLDER"
    )

    /**
     * Sent twice to the send use case, in two consecutive argument slots.
     */
    var patientId: String = ""
    var patientName = ""
    var messageCount = 0

    /**
     * Position of the last message changed by favorite, edit or delete; -1 means none, and
     * updateMessage falls back to -1 when the list is null.
     */
    var highlightedIndex = -1
    var selectedIndex = -1
    var replyTo: ChatMessage? = null
    var editingMessage: ChatMessage? = null
    var selectedMessage: ChatMessage? = null

    private val _errorWithTitle: MutableLiveData<String> by lazy { MutableLiveData() }
    val errorWithTitle: MutableLiveData<String> = _errorWithTitle
    private val _user: MutableLiveData<UserBO> by lazy { MutableLiveData() }
    val user: MutableLiveData<UserBO> = _user
    private val _patient: MutableLiveData<PatientBO> by lazy { MutableLiveData() }
    /**
     * The lazy _patient delegate is declared above, so this getter already returns the same object
     * that later writes through getPatientLiveData() update.
     */
    val patient: MutableLiveData<PatientBO> = getPatientLiveData()
    private val _messages: MutableLiveData<MutableList<ChatMessage>> by lazy { MutableLiveData() }
    /**
     * Same object as _messages; every method mutates this one list and re-posts it rather than
     * posting a new list.
     */
    val messages: MutableLiveData<MutableList<ChatMessage>> = getMessagesLiveData()
    private val _pendingMessages: MutableLiveData<MutableList<ChatMessage>> by lazy { MutableLiveData() }
    val pendingMessages: MutableLiveData<MutableList<ChatMessage>> = getPendingMessagesLiveData()
    private val _page: MutableLiveData<Int> by lazy { MutableLiveData() }
    val page: MutableLiveData<Int> = _page
    private val _hasScheduled: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val hasScheduled: MutableLiveData<Boolean> = _hasScheduled
    private val _hasLoadedMore: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val hasLoadedMore: MutableLiveData<Boolean> = _hasLoadedMore
    private val _hasToPaintMessage: MutableLiveData<ChatMessage> by lazy { MutableLiveData() }
    val hasToPaintMessage: MutableLiveData<ChatMessage> = _hasToPaintMessage
    private val _hasToResetSend: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val hasToResetSend: MutableLiveData<Boolean> = _hasToResetSend
    private val _downloadedFile: MutableLiveData<File> by lazy { MutableLiveData() }
    val downloadedFile: MutableLiveData<File> = _downloadedFile
    /**
     * First is the duration string as MediaMetadataRetriever reports it, in milliseconds; second
     * is the message it belongs to, which may be null.
     */
    private val _audioDurationAndMessage: MutableLiveData<Pair<String, ChatMessage?>> by lazy { MutableLiveData() }
    val audioDurationAndMessage: MutableLiveData<Pair<String, ChatMessage?>> = _audioDurationAndMessage
    private val _bitmapAndMessage: MutableLiveData<Pair<Bitmap, ChatMessage>> by lazy { MutableLiveData() }
    val bitmapAndMessage: MutableLiveData<Pair<Bitmap, ChatMessage>> = _bitmapAndMessage

    /**
     * currentPage and lastPage are also read and written as minutes and seconds through the
     * aliases at the end of the class.
     */
    var currentPage = 0
    var lastPage = 0
    var isLoadingInitial = false
    var isLoadingOlder = false
    var isUserFirstMessage = true
    var hasMoreMessages = false
    var isPatientLoadPending = true
    var isRefreshing = false

    var canLoadMore = true
    var canSend = true

    /**
     * Needs a stored user at construction, otherwise the !! throws; the pending list starts empty,
     * so sendMessage's null branch only runs if the value is later set to null.
     */
    init {
        _user.value = App.accessor.getStoredUser()!!
        _hasScheduled.value = false
        getPendingMessagesLiveData().value = ArrayList<ChatMessage>()
    }

    /**
     * Page 1 replaces the list and higher pages put older messages in front of it; a page with no
     * messages changes neither the list nor pendingMessage.
     */
    fun getConversation(conversationId: String, page: Int) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)

            when (val result = getConversationUseCase(conversationId, page)) {
                is Result.Error -> showError(result.error.mapErrorToMessage())
                is Result.Success -> {
                    val conversationBO = result.data
                    setLoading(false)

                    if (conversationBO.messages.isNotEmpty()) {

                        val preferences = ObfuscatedPreferences(
                            App.accessor.getInstance(),
                            "ifeeltherapist_preferences",
                            "PREFERENCES_KEY_PLACEHOLDER"
                        )

                        // The flag is stored as its string form, "true" or "false".
                        preferences.write("supportOnline", "${conversationBO.supportOnline}")

                        // The message still waiting for confirmation is kept at the end of the list
                        val chatMessages = (conversationBO.messages
                            .map { ChatMessageMapper.map(it) } + pendingMessage)
                            .filterNotNull()
                        // Cleared right after use, so a parked message is appended to one page
                        // only.
                        pendingMessage = null

                        // Counts only this page plus any parked message, not the whole list.
                        this@ChatViewModel.messageCount = chatMessages.size

                        // For example, page 2 with 20 messages puts them at indices 0 to 19, ahead
                        // of what is already shown; isLoadingOlder is set here and is not reset in
                        // this class.
                        if (page > 1) {
                            isLoadingOlder = true
                            // The list is mutated on the main thread because observers read this
                            // same list; the re-post afterwards wakes them.
                            withContext(Dispatchers.Main) { getMessagesLiveData().value!!.addAll(0, chatMessages) }
                            getMessagesLiveData().notifyDataChanged()
                        } else {
                            // The first page replaces an absent or empty list with a fresh copy;
                            // otherwise its contents replace what the list holds. postValue
                            // applies later on the main thread, not immediately.
                            if (messages.value == null || messages.value!!.size == 0) {
                                // A copy is posted so the list held by the LiveData is separate
                                // from chatMessages.
                                getMessagesLiveData().postValue(ArrayList(chatMessages).toMutableList())
                            } else {
                                withContext(Dispatchers.Main) {
                                    getMessagesLiveData().value!!.clear()
                                    getMessagesLiveData().value!!.addAll(chatMessages)
                                }
                                getMessagesLiveData().notifyDataChanged()
                            }
                        }

                        if (preferences.contains("first_time_chat")) {
                            preferences.read("first_time_chat").toBoolean()
                        }

                        // toBoolean yields true only for "true", ignoring case; any other stored
                        // text sets the flag to false.
                        if (preferences.contains("userFirstMessage")) {
                            isUserFirstMessage =
                                preferences.read("userFirstMessage")
                                    .toBoolean()
                        }

                        // Re-posts the current value unchanged, only to notify observers.
                        _hasLoadedMore.postValue(_hasLoadedMore.value)
                    }
                }
            }
        }
    }

    /**
     * A patient passed in is shown at once; the fetch that follows either sets the patient or
     * merges the fetched fields into the one already shown.
     */
    fun initChannel(channelId: String, channelString: String, patientId: String, patientName: String, patient: PatientBO?) {
        this.channelId = channelId
        this.channelName = channelString
        this.patientId = patientId
        this.patientName = patientName
        isPatientLoadPending = true
        if (patient != null) {
            getPatientLiveData().value = patient
        }

        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)

            when (val result = getPatientUseCase(patientId)) {
                is Result.Error -> showError(result.error.mapErrorToMessage())
                is Result.Success -> {
                    val patientBO = result.data
                    setLoading(false)
                    if (patientBO != null) {
                        withContext(Dispatchers.Main) {
                            // With no patient shown yet, the fetched object is set as is.
                            if (getPatientLiveData().value == null) {
                                getPatientLiveData().value = patientBO!!
                            } else {
                                // The merge mutates the shown object in place: blank nickname,
                                // activeUntil and currentPlan keep the old values and a video is
                                // replaced only when its id is non-blank, while notes are always
                                // overwritten, even with a blank value.
                                val patientLatest = getPatientLiveData().value!!
                                if (patientBO.nickname.isNotBlank()) {
                                    patientLatest.nickname = patientBO.nickname
                                }
                                patientLatest.notes = patientBO.notes
                                if (patientBO.activeUntil.isNotBlank()) {
                                    patientLatest.activeUntil = patientBO.activeUntil
                                }
                                if (patientBO.currentPlan.isNotBlank()) {
                                    patientLatest.currentPlan = patientBO.currentPlan
                                }
                                if (patientBO.video?.id?.isNotBlank() == true) {
                                    patientLatest.video = patientBO.video
                                }

                                // Setting the same object again is what makes observers redraw
                                // after the in-place merge.
                                getPatientLiveData().value = patientLatest
                            }
                        }
                    }
                }
            }
        }
    }

    var isInitialized = true

    /**
     * Finds the message by uuid, so the argument must be the message's uuid; if the server
     * confirms but the message is not in the list, nothing changes on screen.
     */
    fun markAsFavorite(messageId: String) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)

            when (val result = markMessageAsFavoriteUseCase(messageId)) {
                is Result.Error -> showError(result.error.mapErrorToMessage())
                is Result.Success -> {
                    val success = result.data
                    setLoading(false)
                    if (success) {
                        val messageBO = getMessagesLiveData().value!!.firstOrNull { it.uuid == messageId }
                        if (null != messageBO) {
                            messageBO.isFavorite = true

                            highlightedIndex = getMessagesLiveData().value!!.indexOf(messageBO)
                            // Posts the list's current value again so observers see the changed
                            // flag.
                            getMessagesLiveData().notifyLiveData(this@ChatViewModel, getMessagesLiveData())
                        }
                    }
                }
            }
        }
    }

    /**
     * Set when a resend succeeds; the next getConversation that returns messages adds it to the
     * end of the list and clears it.
     */
    var pendingMessage: ChatMessage? = null

    /**
     * Builds a local message with a fresh UUID and a UTC timestamp such as one ending in
     * .123+0000, then hands it to sendMessage; replyTo is copied but not cleared here.
     */
    fun sendTextMessage(
        textToSend: String,
        type: Int = 0,
        idExercise: String? = null,
        exerciseType: Int? = null,
        locale: String? = null
    ) {
        isFirstSend = false

        val storedUser = App.accessor.getStoredUser()
        // HTML is reduced to its plain text, so "a &amp; <b>b</b>" is sent as "a & b".
        val plainText = HtmlCompat.fromHtml(textToSend, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

        // exerciseType is one-based: 2 picks "exercise", while null gives index -1 and 4 gives
        // index 3, and both fall back to "".
        val exerciseMessageVO =
            ExerciseMessageVO(idExercise.orEmpty(), type = toolTypes.getOrElse((exerciseType ?: 0) - 1) { "" }, locale = locale.orEmpty())
        val chatMessage = ChatMessage(
            body = plainText,
            uuid = UUID.randomUUID().toString(),
            createdAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(Date(System.currentTimeMillis())),
            senderId = storedUser?.id?.toString().orEmpty(),
            layout = type,
            exercise = exerciseMessageVO
        )

        // Reply fields are copied only when replyTo exists and its id is not the empty string.
        if (replyTo != null && replyTo?.id != "") {
            chatMessage.replyId = replyTo!!.id
            chatMessage.replyBody = replyTo!!.body
            chatMessage.replySenderId = replyTo!!.senderId
            chatMessage.setReplyFile(replyTo!!.replyFileUrl)
        }

        // An empty body is only sent for type 10; the timestamp passed here is taken again and may
        // differ from createdAt by a few milliseconds.
        if (chatMessage.body.isNotEmpty() || chatMessage.type == 10) {
            // isPendingMessage is false, so a successful send appends the message to the end of
            // the list at once.
            sendMessage(
                chatMessage, getConversationCacheKey(),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }.format(Date(System.currentTimeMillis())), false
            )
        }
    }

    /**
     * Uploads through the use case and, when the result names a stored file, builds a local
     * message for the screen to paint.
     */
    fun sendFile(id: String, fileName: String) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)

            when (val result = sendFileUseCase(id, fileName)) {
                is Result.Error -> showError(result.error.mapErrorToMessage())
                is Result.Success -> {
                    val sendFileResultBO = result.data
                    var type = 0
                    setLoading(false)

                    if (sendFileResultBO.file.isNotBlank()
                        || sendFileResultBO.audio.isNotBlank()
                        || sendFileResultBO.video.isNotBlank()
                    ) {
                        // The first non-blank field wins: audio gives 2, video 3 and file 4, so a
                        // result with both audio and file gets type 2.
                        when {
                            sendFileResultBO.audio.isNotBlank() -> type = 2
                            sendFileResultBO.video.isNotBlank() -> type = 3
                            sendFileResultBO.file.isNotBlank() -> type = 4
                        }

                        val receivedOn =
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").apply {
                                timeZone = TimeZone.getTimeZone("UTC")
                            }.format(Date(System.currentTimeMillis()))

                        // Reads the stored user from the application instance; the !! below throws
                        // if there is none.
                        val trainerBO = App.accessor.getInstance().loadStoredUser()
                        val chatMessage = ChatMessage(
                            createdAt = receivedOn,
                            senderId = "${trainerBO!!.id}",
                            uuid = sendFileResultBO.uuid,
                            audio = sendFileResultBO.audio,
                            file = sendFileResultBO.file,
                            video = sendFileResultBO.video,
                            layout = type
                        )

                        // Painted only when the list does not already hold an equal message, as
                        // decided by ChatMessage's equality.
                        if (messages.value?.contains(chatMessage) != true) {
                            _hasToPaintMessage.postValue(chatMessage)
                        }
                        // The send box is reset after an upload or an empty result; when the
                        // server returns only info text, that text is shown as a titled error and
                        // the reset flag is false.
                        _hasToResetSend.postValue(true)
                    } else if (sendFileResultBO.info.isNotBlank()) {
                        _errorWithTitle.postValue(sendFileResultBO.info)
                        _hasToResetSend.postValue(false)
                    } else {
                        _hasToResetSend.postValue(true)
                    }
                }
            }
        }
    }

    /**
     * Streams the response body into the given file and posts the file once it is fully written
     * and flushed.
     */
    fun downloadFile(path: String, file: File) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)

            when (val result = downloadFileUseCase.downloadFile(path)) {
                is Result.Error -> showError(result.error.mapErrorToMessage())
                is Result.Success -> {
                    val responseBody = result.data

                    setLoading(false)

                    // The outer try catches an IOException thrown by close() in the inner finally,
                    // after the inner catch has already run.
                    try {
                        var inputStream: InputStream? = null
                        var outputStream: OutputStream? = null
                        try {
                            val data = ByteArray(4096)
                            inputStream = responseBody.byteStream
                            outputStream = FileOutputStream(file)
                            var count: Int
                            // read returns the number of bytes it filled, or -1 at the end, so a
                            // last chunk of 1000 bytes writes only those 1000 out of the 4096-byte
                            // buffer.
                            while (inputStream.read(data).also { count = it } != -1) {
                                outputStream.write(data, 0, count)
                            }
                            outputStream.flush()
                            _downloadedFile.postValue(file)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            showError(e.message ?: e.toString())
                        } finally {
                            inputStream?.close()
                            outputStream?.close()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        showError(e.message ?: e.toString())
                    }
                }
            }
        }
    }

    /**
     * These getters return the same objects as the messages, patient and pendingMessages
     * properties.
     */
    fun getMessagesLiveData(): MutableLiveData<MutableList<ChatMessage>> {
        return _messages
    }

    fun getPatientLiveData(): MutableLiveData<PatientBO> {
        return _patient
    }

    fun getPendingMessagesLiveData(): MutableLiveData<MutableList<ChatMessage>> {
        return _pendingMessages
    }

    /**
     * channel is whatever the caller passes: the cache key from sendTextMessage, or channelId from
     * resendLastMessage; channelId is always sent separately as the first argument.
     */
    fun sendMessage(
        message: ChatMessage,
        channel: String,
        receivedOn: String,
        isPendingMessage: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)

            val storedUser = App.accessor.getStoredUser()
            val senderId = storedUser?.id?.toString() ?: ""

            // A non-numeric exercise id becomes null, so no slot gets an id.
            val idExercise = message.exercise?.id?.toIntOrNull()
            // The tool's type is the server's name; its slot goes by podcast 1, exercise 2, pill 3
            val exerciseType = toolTypes.indexOf(message.exercise?.type) + 1

            // The exercise id is only sent in the slot matching its type
            val idExerciseEbook = if (exerciseType == 1) idExercise else null
            val idExerciseMicrolearning = if (exerciseType == 2) idExercise else null
            val idExerciseWorkbook = if (exerciseType == 3) idExercise else null

            // The slots are passed in the order microlearning, ebook, workbook, which differs from
            // the order they are computed above.
            when (val result = sendMessageUseCase(
                channelId.orEmpty(),
                message.body,
                senderId,
                "${storedUser?.nickname}",
                patientId,
                patientId,
                channel,
                receivedOn,
                message.uuid,
                "${message.type}",
                message.replyId,
                idExerciseMicrolearning,
                idExerciseEbook,
                idExerciseWorkbook,
                message.exercise?.locale
            )) {
                is Result.Error -> {
                    // A failure is queued only after the first send, never for type 10, and only
                    // once per message as decided by contains; the whole queue is then saved as
                    // JSON under the cache key.
                    if (!isFirstSend && message.type != 10) {
                        if (pendingMessages.value == null || pendingMessages.value!!.size <= 0
                        ) {
                            if (pendingMessages.value == null) {
                                getPendingMessagesLiveData().value = ArrayList()
                            }
                            getPendingMessagesLiveData().value!!.add(message)
                            getPendingMessagesLiveData().notifyDataChanged()
                            preferences.write(getConversationCacheKey(), Gson().toJson(pendingMessages.value))
                        } else {
                            if (!pendingMessages.value!!.contains(message)) {
                                getPendingMessagesLiveData().value!!.add(message)
                                getPendingMessagesLiveData().notifyDataChanged()

                                preferences.write(getConversationCacheKey(), Gson().toJson(pendingMessages.value))
                            }
                        }
                    }
                    // The error is shown whether or not the message was queued.
                    showError(result.error.mapErrorToMessage())
                }

                is Result.Success -> {
                    val success = result.data

                    setLoading(false)

                    // When the server reports success as false, nothing changes and no error is
                    // shown.
                    if (success.success) {
                        message.isSent = true
                        message.id = success.id
                        // A resent message is parked instead of inserted, so it shows up with the
                        // next loaded page.
                        if (isPendingMessage) {
                            pendingMessage = message
                        } else {
                            // If no conversation list exists yet, the sent message is not added
                            // anywhere.
                            if (getMessagesLiveData().value != null) {
                                withContext(Dispatchers.Main) {
                                    insertMessage(
                                        getMessagesLiveData().value!!.size,
                                        message
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Retries only the newest queued message, and only when channelId is set.
     */
    fun resendLastMessage() {
        if (null != getPendingMessagesLiveData().value) {
            val lastOrNull = getPendingMessagesLiveData().value!!.lastOrNull()
            if (lastOrNull != null) {
                val channel = channelId
                if (channel != null) {
                    val receivedOn =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").apply {
                            timeZone = TimeZone.getTimeZone("UTC")
                        }.format(Date(System.currentTimeMillis()))

                    this@ChatViewModel.sendMessage(lastOrNull, channel, receivedOn, true)
                }
            }
        }
    }

    /**
     * Must run on the main thread with a non-null list; index may range from 0 to the list size,
     * and anything outside that throws.
     */
    fun insertMessage(index: Int, message: ChatMessage) {
        getMessagesLiveData().value!!.add(index, message)
        getMessagesLiveData().notifyDataChanged()
    }

    /**
     * The server id must parse as an Int, while the local copy is found by uuid; on success the
     * body is replaced and the message is flagged as edited.
     */
    fun updateMessage(message: ChatMessage, newBody: String) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)

            when (val result = updateMessageUseCase(message.id.toInt(), newBody)) {
                is Result.Error -> showError(result.error.mapErrorToMessage())
                is Result.Success -> {
                    val success = result.data

                    setLoading(false)

                    if (success) {
                        val messageBO = messages.value?.firstOrNull { it.uuid == message.uuid }
                        if (null != messageBO) {
                            messageBO.body = newBody
                            messageBO.isEdited = true

                            highlightedIndex = getMessagesLiveData().value?.indexOf(messageBO) ?: -1
                            getMessagesLiveData().notifyDataChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors markAsFavorite: looks the message up by uuid, clears the flag and highlights its
     * position.
     */
    fun deleteFromFavorite(uuid: String) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)

            when (val result = deleteMessageFromFavoriteUseCase(uuid)) {
                is Result.Error -> showError(result.error.mapErrorToMessage())
                is Result.Success -> {
                    val success = result.data

                    setLoading(false)

                    if (success) {
                        val messageBO = getMessagesLiveData().value!!.firstOrNull { it.uuid == uuid }
                        if (null != messageBO) {
                            messageBO.isFavorite = false

                            highlightedIndex = getMessagesLiveData().value!!.indexOf(messageBO)
                            getMessagesLiveData().notifyLiveData(this@ChatViewModel, getMessagesLiveData())
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletion only flags the message as deleted, so it stays in the list at the same index.
     */
    fun deleteMessage(message: ChatMessage) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)

            when (val result = deleteMessageUseCase(message.id.toInt())) {
                is Result.Error -> showError(result.error.mapErrorToMessage())
                is Result.Success -> {
                    val success = result.data

                    setLoading(false)

                    if (success) {
                        val messageBO = messages.value!!.firstOrNull { it.uuid == message.uuid }
                        if (null != messageBO) {
                            messageBO.isDeleted = true

                            highlightedIndex = getMessagesLiveData().value!!.indexOf(messageBO)
                            getMessagesLiveData().notifyDataChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the duration of a local media file; any failure, including a missing duration, is only
     * logged and nothing is posted.
     */
    fun downloadAudioDuration(outputFile: String, message: ChatMessage?) {

        viewModelScope.launch(Dispatchers.IO) {

            var mediaMetadataRetriever: MediaMetadataRetriever? = null

            try {
                mediaMetadataRetriever = MediaMetadataRetriever()
                mediaMetadataRetriever.setDataSource(outputFile)
                val duration: String =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                _audioDurationAndMessage.postValue(Pair(duration, message))
            } catch (e: Exception) {
                e.message?.let { Log.d("ERROR", it) }
            } finally {
                mediaMetadataRetriever?.release()
            }
        }
    }

    /**
     * Extracts the frame nearest 1 microsecond, in effect the first frame; a null frame throws at
     * the !! and is only logged.
     */
    fun downloadVideoFrame(message: ChatMessage) {
        viewModelScope.launch(Dispatchers.IO) {

            var mediaMetadataRetriever: MediaMetadataRetriever? = null

            try {
                // Create a MediaMetadataRetriever object
                mediaMetadataRetriever = MediaMetadataRetriever()

                // Set the video source
                mediaMetadataRetriever.setDataSource(message.videoUrl, HashMap())

                // Time of the frame to extract, in microseconds
                val time: Long = 1L

                // Get the frame closest to the specified time
                val frame = mediaMetadataRetriever.getFrameAtTime(
                    time,
                    MediaMetadataRetriever.OPTION_CLOSEST
                )

                _bitmapAndMessage.postValue(Pair(frame!!, message))

            } catch (e: Exception) {
                e.message?.let { Log.d("ERROR", it) }
            } finally {
                // The retriever is released on success and on failure alike.
                mediaMetadataRetriever?.release()
            }
        }
    }

    // The screen's listeners reach the members above under these names
    @get:JvmName("messagesLiveDataValue")
    val messagesLiveData: MutableLiveData<MutableList<ChatMessage>> get() = getMessagesLiveData()
    /**
     * The JvmName is needed because the default getter name would clash on the JVM with
     * getPendingMessagesLiveData().
     */
    @get:JvmName("pendingMessagesLiveDataValue")
    val pendingMessagesLiveData: MutableLiveData<MutableList<ChatMessage>> get() = getPendingMessagesLiveData()
    /**
     * A third name for the same pending-messages LiveData.
     */
    val pendingMessagesData: MutableLiveData<MutableList<ChatMessage>> get() = getPendingMessagesLiveData()
    val hasToPaintMessageLiveData: MutableLiveData<ChatMessage> get() = hasToPaintMessage
    /**
     * The JvmName avoids a JVM clash with getConversationCacheKey().
     */
    @get:JvmName("conversationCacheKeyValue")
    val conversationCacheKey: String get() = getConversationCacheKey()
    /**
     * Returns the user LiveData, which init sets, although the type allows null.
     */
    val currentUser: MutableLiveData<UserBO>? get() = user
    // The recording timer counts down minutes:seconds from 2:00
    val state: MutableLiveData<Int> get() = page
    /**
     * These aliases share storage with other fields: minutes is currentPage, seconds is lastPage,
     * isRecording is isRefreshing and pendingFileSave is hasMoreMessages, so writing one changes
     * the other.
     */
    var minutes: Int get() = currentPage; set(value) { currentPage = value }
    var seconds: Int get() = lastPage; set(value) { lastPage = value }
    var isRecording: Boolean get() = isRefreshing; set(value) { isRefreshing = value }
    var pendingFileSave: Boolean get() = hasMoreMessages; set(value) { hasMoreMessages = value }
    /**
     * Edit, reply and search selections are stored in editingMessage, replyTo and selectedMessage;
     * replyMessage is therefore what sendTextMessage attaches as the reply.
     */
    var editMessage: ChatMessage? get() = editingMessage; set(value) { editingMessage = value }
    var replyMessage: ChatMessage? get() = replyTo; set(value) { replyTo = value }
    var searchedMessage: ChatMessage? get() = selectedMessage; set(value) { selectedMessage = value }
    /**
     * Returns the name given to initChannel.
     */
    val replyName: String get() = patientName
    // The page the search screen came back with
    var pendingIndex = 0
    /**
     * Stored in isSubscribed.
     */
    var hasAudioPreview: Boolean get() = isSubscribed; set(value) { isSubscribed = value }
    /**
     * Cleared by reloadMessages; nothing in this class sets it to true.
     */
    var needsReload = false

    /**
     * Same as initChannel.
     */
    fun loadPatient(channelId: String, channelName: String, patientId: String, patientName: String, patient: PatientBO?) =
        initChannel(channelId, channelName, patientId, patientName, patient)

    /**
     * Sends with type 0 and no exercise, reply fields still taken from replyTo.
     */
    fun sendPlainText(text: String) = sendTextMessage(text)

    /**
     * Marks the message with this uuid as a favorite.
     */
    fun selectMessage(uuid: String) = markAsFavorite(uuid)

    /**
     * Removes the favorite flag from the message with this uuid.
     */
    fun hideMessage(uuid: String) = deleteFromFavorite(uuid)

    /**
     * Only reads the audio duration of the path; nothing is saved.
     */
    fun saveFile(url: String, message: ChatMessage?) = downloadAudioDuration(url, message)

    /**
     * Reloads page 1, which replaces the list; with channelId null the conversation id sent is "".
     */
    fun reloadMessages() {
        needsReload = false
        getConversation(channelId.orEmpty(), 1)
    }

    /**
     * The JvmName is needed because the extension below also compiles to
     * notifyDataChanged(MutableLiveData) on this class.
     */
    @JvmName("notifyLiveDataChanged")
    fun <T> notifyDataChanged(liveData: MutableLiveData<T>) {
        liveData.notifyDataChanged()
    }

    // Re-posts the current value so observers see in-place changes
    fun <T> MutableLiveData<T>.notifyDataChanged() {
        // postValue delivers on the main thread later, and several posts before delivery reach
        // observers as one update with the latest value.
        postValue(value)
    }

    /**
     * Posts liveData's current value; callers pass the messages LiveData as both receiver and
     * argument.
     */
    fun <T> MutableLiveData<T>.notifyLiveData(viewModel: ChatViewModel, liveData: MutableLiveData<T>) {
        liveData.postValue(liveData.value)
    }
}
