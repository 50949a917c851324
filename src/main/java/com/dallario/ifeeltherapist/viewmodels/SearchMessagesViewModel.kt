/*
 * Backs a message search screen: it searches a conversation for text, loads pages of messages up
 * to a chosen message, saves attached files to disk, and reads audio durations and video
 * thumbnails from media. Each operation launches in viewModelScope on Dispatchers.IO and reports
 * back through LiveData with postValue, so observers receive results on the main thread.
 * Repository calls set the loading state and send failures to showError and mapErrorToMessage from
 * BaseViewModel. The stored user is read from preferences once, during construction.
 * loadMessagesToSelected places the current contents of loadedMessages before each new page and
 * records the page number in currentPage.
 */
package com.dallario.ifeeltherapist.viewmodels

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import chat.ChatMessage
import chat.ChatMessageMapper
import chat.ChatFileDownloader as DownloadFileUseCase
import chat.ChatFileDownloader as LoadMessagesToSelectedUseCase
import chat.ChatFileDownloader as SearchMessagesUseCase
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class SearchMessagesViewModel : BaseViewModel() {

    /**
     * All three fields are instances of the same downloader type, imported under three names;
     * searches and page loads go through its repository property, and downloadFile calls its own
     * downloadFile method.
     */
    val searchMessagesUseCase = SearchMessagesUseCase()
    val loadMessagesToSelectedUseCase = LoadMessagesToSelectedUseCase()
    val downloadFileUseCase = DownloadFileUseCase()

    var currentConversationId: String? = null
    var mediaUrl: String? = null
    var lastSearchTerm: String? = null
    var lastConversationId: String? = null
    var selectedMessage: ChatMessage? = null

    var loadedMessages = arrayListOf<ChatMessage>()

    /**
     * Stays -1 until a non-empty page loads, then holds the page number the repository reported
     * for it.
     */
    var currentPage = -1

    // The names the fragment, its listeners and the observer use
    val nickname: String? get() = lastSearchTerm
    val channelId: String? get() = currentConversationId
    val channelName: String? get() = lastConversationId
    val chat: String? get() = mediaUrl
    val page: Int get() = currentPage
    /**
     * selectMessage produces a thumbnail from the message's mediaUrl, and saveFile reads the
     * duration of the file at the given local path.
     */
    fun selectMessage(message: ChatMessage) = downloadVideoFrame(message)
    fun saveFile(path: String, message: ChatMessage) = downloadAudioDuration(path, message)

    /**
     * Each LiveData is created on first access through its delegate; init touches userLiveData, so
     * that one exists as soon as construction finishes.
     */
    private val userLazy: Lazy<MutableLiveData<UserBO>> = lazy {
        MutableLiveData<UserBO>()
    }
    val userLiveData: MutableLiveData<UserBO> by userLazy

    private val messagesLazy: Lazy<MutableLiveData<List<ChatMessage>>> = lazy {
        MutableLiveData<List<ChatMessage>>()
    }
    val messagesLiveData: MutableLiveData<List<ChatMessage>> by messagesLazy

    private val finalMessagesLazy: Lazy<MutableLiveData<List<ChatMessage>>> = lazy {
        MutableLiveData<List<ChatMessage>>()
    }
    val finalMessagesLiveData: MutableLiveData<List<ChatMessage>> by finalMessagesLazy

    private val downloadedFileLazy: Lazy<MutableLiveData<File>> = lazy {
        MutableLiveData<File>()
    }
    val downloadedFileLiveData: MutableLiveData<File> by downloadedFileLazy

    private val durationAndMessageLazy: Lazy<MutableLiveData<Pair<String, ChatMessage>>> = lazy {
        MutableLiveData<Pair<String, ChatMessage>>()
    }
    val durationAndMessageLiveData: MutableLiveData<Pair<String, ChatMessage>> by durationAndMessageLazy

    private val bitmapAndMessageLazy: Lazy<MutableLiveData<Pair<Bitmap, ChatMessage>>> = lazy {
        MutableLiveData<Pair<Bitmap, ChatMessage>>()
    }
    val bitmapAndMessageLiveData: MutableLiveData<Pair<Bitmap, ChatMessage>> by bitmapAndMessageLazy

    /**
     * The user is restored only when a "user" entry exists; Gson parses its JSON into UserBO
     * through a TypeToken, and malformed JSON makes Gson throw, which fails construction.
     */
    init {
        val obfuscatedPreferences = ObfuscatedPreferences(
            App.applicationContext(),
            "ifeeltherapist_preferences",
            "PREFERENCES_KEY_PLACEHOLDER"
        )
        if (obfuscatedPreferences.contains("user")) {
            val userType = object : TypeToken<UserBO>() {}.type
            val prefUser: UserBO =
                Gson().fromJson(obfuscatedPreferences.getString("user"), userType)
            // Set synchronously with value, not posted, so the user is visible to the first
            // observer.
            userLiveData.value = prefUser
        }
    }

    /**
     * Reads the duration metadata of a file and posts it paired with the message, so the observer
     * can match the result to its row. The duration is a millisecond string, e.g. "5230" for 5.23
     * seconds. If both attempts fail, nothing is posted.
     */
    fun downloadAudioDuration(outputFile: String, message: ChatMessage) {
        viewModelScope.launch(Dispatchers.IO) {
            var metaRetriever: MediaMetadataRetriever? = null
            try {
                metaRetriever = MediaMetadataRetriever()
                // Uses the overload that takes a header map, here empty; if it throws, or the
                // duration comes back null and !! throws, control moves to the retry with the
                // single-argument overload.
                metaRetriever.setDataSource(outputFile, HashMap())
                val time =
                    metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                durationAndMessageLiveData.postValue(Pair(time, message))
            } catch (e: Exception) {
                if (e.message != null) {
                    e.message!!
                }
                // Retry with a new retriever, without request headers
                try {
                    metaRetriever?.release()
                    metaRetriever = MediaMetadataRetriever()
                    metaRetriever.setDataSource(outputFile)
                    val time =
                        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                    durationAndMessageLiveData.postValue(Pair(time, message))
                    metaRetriever.release()
                } catch (retryError: Exception) {
                    if (retryError.message != null) {
                        retryError.message!!
                    }
                } finally {
                    metaRetriever?.release()
                }
            } finally {
                metaRetriever?.release()
            }
        }
    }

    /**
     * Fetches path through the use case, then copies the response byte stream into file and posts
     * file once the copy is flushed. Loading is cleared only on a successful fetch.
     */
    fun downloadFile(path: String, file: File) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result = downloadFileUseCase.downloadFile(path)) {
                is Result.Error -> showError(mapErrorToMessage(result.error))
                is Result.Success -> {
                    val downloadedFile = result.data
                    setLoading(false)

                    var inputStream: InputStream? = null
                    var outputStream: FileOutputStream? = null
                    try {
                        inputStream = downloadedFile.byteStream
                        outputStream = FileOutputStream(file)
                        val buff = ByteArray(4096)
                        var read: Int
                        // read returns -1 at end of stream and otherwise the count it filled; only
                        // that count is written, so a 10000-byte body is written as 4096, 4096 and
                        // 1808 bytes.
                        while (inputStream.read(buff).also { read = it } != -1) {
                            outputStream.write(buff, 0, read)
                            downloadedFile.fileSize
                        }
                        outputStream.flush()
                        downloadedFileLiveData.postValue(file)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        showError(e.message ?: e.toString())
                    } finally {
                        // Both streams are closed in finally, so a failed copy still releases
                        // them; an error while closing is also reported through showError.
                        try {
                            inputStream?.close()
                            outputStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            showError(e.message ?: e.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the frame closest to 1 microsecond into the media at the message's mediaUrl, which is
     * in effect the opening frame, and posts it with the message as a thumbnail.
     */
    fun downloadVideoFrame(message: ChatMessage) {
        viewModelScope.launch(Dispatchers.IO) {
            var metaRetriever: MediaMetadataRetriever? = null
            try {
                metaRetriever = MediaMetadataRetriever()
                metaRetriever.setDataSource(message.mediaUrl, HashMap())
                // OPTION_CLOSEST picks the nearest frame, not only key frames; a null frame
                // becomes an exception through !!, which starts the retry below.
                val time = metaRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)!!
                bitmapAndMessageLiveData.postValue(Pair(time, message))
            } catch (e: java.lang.Exception) {
                if (e.message != null) {
                    e.message!!
                }
                // Retry with a new retriever, without request headers
                try {
                    metaRetriever?.release()
                    metaRetriever = MediaMetadataRetriever()
                    metaRetriever.setDataSource(message.mediaUrl)
                    val time = metaRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)!!
                    bitmapAndMessageLiveData.postValue(Pair(time, message))
                } catch (retryError: java.lang.Exception) {
                    if (retryError.message != null) {
                        retryError.message!!
                    }
                } finally {
                    metaRetriever?.release()
                }
            } finally {
                metaRetriever?.release()
            }
        }
    }

    /**
     * Fetches the page of messages leading up to messageId and maps each one to ChatMessage. For
     * example, 20 messages in loadedMessages plus a page of 30 post a list of 50, with the 20
     * first. An empty page posts nothing and leaves currentPage unchanged.
     */
    fun loadMessagesToSelected(conversationId: String, pageInner: Int, messageId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result = loadMessagesToSelectedUseCase.repository.loadMessagesToSelected(
                conversationId,
                pageInner,
                messageId
            )) {
                is Result.Error -> showError(mapErrorToMessage(result.error))
                is Result.Success -> {
                    val messagesPaged = result.data
                    setLoading(false)
                    if (messagesPaged.messages.isNotEmpty()) {

                        var mappedCurrentList =
                            messagesPaged.messages.map { ChatMessageMapper.map(it) }.toMutableList()
                        // Inserting at index 0 keeps the previously loaded messages ahead of the
                        // new page; toList copies them first.
                        mappedCurrentList.addAll(0, loadedMessages.toList())
                        currentPage = messagesPaged.page
                        // A fresh ArrayList is posted, so observers never hold the working list.
                        val finalList = ArrayList(mappedCurrentList)
                        finalMessagesLiveData.postValue(finalList)
                    }
                }
            }
        }
    }

    /**
     * Searches the conversation for the given text and posts the mapped matches on
     * messagesLiveData. An empty result is reported as an error through the no_messages_found
     * string, and messagesLiveData keeps its previous value.
     */
    fun searchMessages(conversationId: String, message: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result = searchMessagesUseCase.repository.searchMessages(conversationId, message)) {
                is Result.Error -> showError(mapErrorToMessage(result.error))
                is Result.Success -> {
                    val foundMessages = result.data
                    setLoading(false)
                    if (foundMessages.isNotEmpty()) {
                        val chatMessages = ArrayList(foundMessages.map { messageBO ->
                            ChatMessageMapper.map(messageBO)
                        })
                        messagesLiveData.postValue(chatMessages)
                    } else {
                        showError(App.applicationContext().getString(R.string.no_messages_found))
                    }
                }
            }
        }
    }
}
