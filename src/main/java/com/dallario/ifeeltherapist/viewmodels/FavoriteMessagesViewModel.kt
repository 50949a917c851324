/*
 * Holds the favorite-messages screen state and runs its network and media work on Dispatchers.IO
 * inside viewModelScope, so each job ends when the view model is cleared. Results reach observers
 * only through postValue on the exposed LiveData: the message list, a downloaded file, an audio
 * duration or a video frame each paired with its message, and a page number. loadMessages fills
 * the list that deleteFromFavorite later trims, so a delete changes the list only once a list is
 * held. Repository errors go through mapErrorToMessage and showError from BaseViewModel, while
 * media lookups that fail on both attempts post nothing.
 */
package com.dallario.ifeeltherapist.viewmodels

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import chat.ChatFileDownloader as DeleteMessageFromFavoriteUseCase
import chat.ChatFileDownloader as DownloadFileUseCase
import chat.ChatFileDownloader as GetFavoriteMessagesUseCase
import chat.ChatMessage
import chat.ChatMessageMapper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import result.Result

class FavoriteMessagesViewModel : BaseViewModel() {

    /**
     * All three use-case fields are separate instances of the same downloader type under different
     * aliases; the favorite calls go through its repository property.
     */
    private val getFavoriteMessagesUseCase = GetFavoriteMessagesUseCase()
    private val deleteMessageFromFavoriteUseCase = DeleteMessageFromFavoriteUseCase()
    private val downloadFileUseCase = DownloadFileUseCase()

    /**
     * The public properties below hand out these same MutableLiveData instances, so each lazy
     * backing field is created as soon as the view model is built.
     */
    private val _messages by lazy { MutableLiveData<List<ChatMessage>>() }
    val messages: MutableLiveData<List<ChatMessage>> = _messages

    private val _downloadedFile by lazy { MutableLiveData<File>() }
    val downloadedFile: MutableLiveData<File> = _downloadedFile

    private val _durationAndMessage by lazy { MutableLiveData<kotlin.Pair<String, ChatMessage>>() }
    val durationAndMessage: MutableLiveData<kotlin.Pair<String, ChatMessage>> = _durationAndMessage

    private val _bitmapAndMessage by lazy { MutableLiveData<kotlin.Pair<Bitmap, ChatMessage>>() }
    val bitmapAndMessage: MutableLiveData<kotlin.Pair<Bitmap, ChatMessage>> = _bitmapAndMessage

    private val _page by lazy { MutableLiveData<Int>() }
    val page: MutableLiveData<Int> = _page
    /**
     * Returns the same LiveData as page on every access; nothing in this class posts to it.
     */
    val pageLazy: MutableLiveData<Int> get() = _page

    fun deleteFromFavorite(uuid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // Only a Success whose value is true changes the list; an Error reports the mapped
            // message through showError.
            when (val result = deleteMessageFromFavoriteUseCase.repository.deleteMessageFromFavorite(uuid)) {
                is Result.Success -> {
                    setLoading(false)
                    if (result.value) {
                        // The first message with this uuid is unmarked and left out; if none is
                        // held, or the server answered false, nothing is posted.
                        _messages.value?.firstOrNull { it.uuid == uuid }?.let {
                            it.isFavorite = false
                            // re-post the list without it so observers refresh
                            _messages.postValue(_messages.value?.minus(it))
                        }
                    }
                }
                is Result.Error -> showError(mapErrorToMessage(result.error))
            }
        }
    }

    fun downloadAudioDuration(outputFile: String, message: ChatMessage) {
        viewModelScope.launch(Dispatchers.IO) {
            var metaRetriever: MediaMetadataRetriever? = null
            try {
                metaRetriever = MediaMetadataRetriever()
                // The overload with a header map treats outputFile as a URI; if it throws, or the
                // duration is missing and !! throws, the catch retries.
                metaRetriever.setDataSource(outputFile, HashMap<String, String>())
                val audioDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // METADATA_KEY_DURATION gives milliseconds as text, such as "83500" for 83.5
                // seconds, and it is posted unformatted with its message.
                _durationAndMessage.postValue(Pair(audioDuration!!, message))
            } catch (e1: java.lang.Exception) {
                // retry with the path-only data source
                try {
                    metaRetriever?.release()
                    metaRetriever = MediaMetadataRetriever()
                    metaRetriever.setDataSource(outputFile)
                    val audioDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // If this second attempt fails too, the empty catch drops the error and no
                    // duration is posted.
                    _durationAndMessage.postValue(Pair(audioDuration!!, message))
                    metaRetriever.release()
                } catch (e2: Exception) {
                } finally {
                    metaRetriever?.release()
                }
            } finally {
                metaRetriever?.release()
            }
        }
    }

    /**
     * The server file at path is fetched and written to file, and FileOutputStream replaces
     * whatever file already held.
     */
    fun downloadFile(path: String, file: File) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            setLoading(true)
            when (val result = downloadFileUseCase.downloadFile(path)) {
                is Result.Success -> {
                    setLoading(false)
                    try {
                        var input: InputStream? = null
                        var output: OutputStream? = null
                        try {
                            // Copies in 4 KiB chunks: a 10,000-byte body takes reads of 4096, 4096
                            // and 1808 bytes, then read returns -1 and the loop ends.
                            val buffer = ByteArray(4 * 1024) // or other buffer size
                            input = result.value.byteStream
                            output = FileOutputStream(file)
                            while (true) {
                                val read = input.read(buffer)
                                // A short read writes only the bytes actually read, not the whole
                                // buffer.
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                val fileSize = result.value.fileSize
                            }
                            output.flush()
                            // The file is posted only after the whole stream was written and
                            // flushed; an IOException goes to showError instead and nothing is
                            // posted.
                            _downloadedFile.postValue(file)
                        } catch (exception: IOException) {
                            exception.printStackTrace()
                            showError(exception.message ?: exception.toString())
                        } finally {
                            // Both streams close here whether or not the copy finished; the outer
                            // catch takes an IOException thrown by these close calls.
                            input?.close()
                            output?.close()
                        }
                    } catch (exception: IOException) {
                        exception.printStackTrace()
                        showError(exception.message ?: exception.toString())
                    }

                }
                is Result.Error -> showError(mapErrorToMessage(result.error))
            }
        }
    }

    fun downloadVideoFrame(message: ChatMessage) {
        viewModelScope.launch(Dispatchers.IO) {
            var metaRetriever: MediaMetadataRetriever? = null
            try {
                metaRetriever = MediaMetadataRetriever()
                metaRetriever.setDataSource(message.url, HashMap<String, String>())
                // getFrameAtTime takes microseconds, so 1L asks for the frame at the very start,
                // and OPTION_CLOSEST picks the nearest frame even if it is not a sync frame.
                val bitmap: Bitmap? = metaRetriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST)
                _bitmapAndMessage.postValue(Pair(bitmap!!,message))
            } catch (e1: java.lang.Exception) {
                // retry with the path-only data source
                try {
                    metaRetriever?.release()
                    metaRetriever = MediaMetadataRetriever()
                    // A null url or a null frame throws here too and, like any failure of this
                    // retry, leaves bitmapAndMessage unchanged.
                    metaRetriever.setDataSource(message.url!!)
                    val bitmap: Bitmap? =  metaRetriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST)
                    _bitmapAndMessage.postValue(Pair(bitmap!!,message))

                } catch (e2: Exception) {
                } finally {
                    metaRetriever?.release()
                }
            } finally {
                metaRetriever?.release()
            }
        }
    }

    // The names the fragment's listeners call
    fun removeFavoriteMessage(uuid: String) = deleteFromFavorite(uuid)
    /**
     * selectMessage produces the frame preview for the message's url; saveFile reads the duration
     * of the audio file at path and pairs it with message.
     */
    fun selectMessage(message: ChatMessage) = downloadVideoFrame(message)
    fun saveFile(path: String, message: ChatMessage) = downloadAudioDuration(path, message)

    fun loadMessages(channelId: String?, page: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result = getFavoriteMessagesUseCase.repository.getFavoriteMessages(channelId, page)) {
                is Result.Success -> {
                    // Each network item is converted with ChatMessageMapper before the page is
                    // merged.
                    val messagesList = result.value.map { ChatMessageMapper.map(it) }
                    setLoading(false)
                    _messages.value?.let {
                        if (it.isEmpty()) {
                            _messages.postValue(messagesList)
                        } else {
                            val list = it.toMutableList()
                            // A new page goes in front of the held list: holding [C, D] and
                            // receiving [A, B] posts [A, B, C, D].
                            list.addAll(0, messagesList)
                            _messages.postValue(list)
                        }
                    } ?: _messages.postValue(messagesList)
                }
                is Result.Error -> showError(mapErrorToMessage(result.error))
            }
        }
    }



}
