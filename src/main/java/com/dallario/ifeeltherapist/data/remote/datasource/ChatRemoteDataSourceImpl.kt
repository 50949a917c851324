/*
 * Fetches and changes chat data on the server by implementing ConversationApi over a Retrofit
 * ChatService client. The client is built once, when the instance is created, from the current
 * token and user name held by AuthLogic. Each method hands its ChatService call and a mapper to
 * RemoteErrorManagement.safeCall, so callers receive a Result holding either a domain object or a
 * CustomError. sendFile is the one method that builds its request by hand, as a multipart form,
 * and catches exceptions thrown while doing so.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import android.net.Uri
import android.webkit.MimeTypeMap
import result.Result
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.chat.body.BodySendMessageDTO
import com.dallario.ifeeltherapist.data.remote.model.chat.toModel
import com.dallario.ifeeltherapist.data.remote.model.file.toDownloadedFileBO
import com.dallario.ifeeltherapist.data.remote.model.file.toModel
import com.dallario.ifeeltherapist.data.remote.model.message.toModel
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.MessageBO
import com.dallario.ifeeltherapist.domain.MessagesPagedBO
import com.dallario.ifeeltherapist.domain.conversation.ConversationBO
import com.dallario.ifeeltherapist.domain.conversation.MessageSentResultBO
import com.dallario.ifeeltherapist.domain.file.DownloadedFileBO
import com.dallario.ifeeltherapist.domain.file.SendFileResultBO
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.chat.ChatService
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import network.RetrofitClients
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import service.ConversationApi
import util.isTrue
import util.isTrueString

class ChatRemoteDataSourceImpl : ConversationApi {

    /**
     * The token and user name are read only at this point, so a token that changes later is not
     * seen by an existing instance; a fresh instance is needed to pick it up.
     */
    private val chatService = with(AuthLogic.instance) {
        val accessor = App.accessor
        RetrofitClients.getClient(
            true,
            getToken(accessor.instance),
            getUserName(accessor.instance),
            null
        ).create(ChatService::class.java)
    }


    /**
     * Sends the channel id and the file as two multipart parts, picking the file part's name from
     * the file's extension.
     */
    override suspend fun sendFile(
        channelId: String,
        filePath: String
    ): Result<CustomError, SendFileResultBO> {
        return try {
            val idPart = channelId.toRequestBody(MultipartBody.FORM)
            val file = File(filePath)
            val fileName = file.name
            // The extension comes from the file URI's text, so a path such as /data/clip.mp4 gives
            // "mp4".
            val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
            // If no MIME type is known for the extension, the !! throws inside the try, and the
            // catch below turns the throw into CustomError.Unknown.
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)!!
                .toMediaType()
            val requestFile = file.asRequestBody(mimeType)

            // The form part name depends on the kind of media being sent
            val body = when (extension) {
                "mp4" ->
                    MultipartBody.Part.createFormData("video", fileName, requestFile)
                "3gpp" ->
                    MultipartBody.Part.createFormData("audio", fileName, requestFile)
                else ->
                    MultipartBody.Part.createFormData("file", fileName, requestFile)
            }
            // This call is inside the try, so anything it throws is also mapped by the catch
            // below.
            RemoteErrorManagement.safeCall(
                apiCall = { chatService.sendFileMessage(idPart, body) },
                mapper = { it.toModel() }
            )
        } catch (ex :Exception) {
            // SocketTimeoutException must be tested before IOException because it is a subclass,
            // and would otherwise be reported as Connectivity.
            Result.Error(
                when (ex) {
                    is SocketTimeoutException -> CustomError.SocketTimeOutImplException
                    is IOException -> CustomError.Connectivity
                    is HttpException -> CustomError.Server(ex.code(), ex.message())
                    else -> CustomError.Unknown(ex.message)
                }
            )
        }
    }

    /**
     * Loads one page of a channel's conversation and maps the whole response to a ConversationBO.
     */
    override suspend fun getConversation(
        channelId: String,
        page: Int
    ): Result<CustomError, ConversationBO> {

        return RemoteErrorManagement.safeCall(
            apiCall = { chatService.getConversation(channelId, page) },
            mapper = { it.toModel() }
        )
    }

    /**
     * channelId may be null and is passed on unchanged; a missing messages list gives an empty
     * list, and messages whose toModel returns null are dropped.
     */
    override suspend fun getFavoriteMessages(
        channelId: String?,
        page: String
    ): Result<CustomError, List<MessageBO>> {
        return RemoteErrorManagement.safeCall(
            apiCall = { chatService.getFavorites(channelId, page) },
            mapper = { item -> item.messages?.mapNotNull { it.toModel() } ?: emptyList() }
        )
    }

    /**
     * Same list handling as the favorites call: a null messages list becomes empty, and unmappable
     * messages are skipped.
     */
    override suspend fun searchMessages(
        channelId: String,
        filter: String
    ): Result<CustomError, List<MessageBO>> {
        return RemoteErrorManagement.safeCall(
            apiCall = { chatService.searchMessages(channelId, filter) },
            mapper = { strings ->
                strings.messages?.mapNotNull { it.toModel() } ?: emptyList()
            }
        )
    }


    /**
     * Requests the page of messages that leads up to the given message id, for jumping to a
     * selected message.
     */
    override suspend fun loadMessagesToSelected(
        channelId: String,
        page: Int,
        messageId: Int
    ): Result<CustomError, MessagesPagedBO> {
        return RemoteErrorManagement.safeCall(
            apiCall = { chatService.loadMessagesToOriginal(channelId, page, messageId) },
            mapper = { it.toModel() }
        )
    }


    override suspend fun downloadFile(path: String): Result<CustomError, DownloadedFileBO> {
        return RemoteErrorManagement.safeCall(
            apiCall = { chatService.downloadFile(path) },
            mapper = { it.toDownloadedFileBO() }
        )
    }


    /**
     * The message id is sent both as a call argument and inside the request body, and the
     * response's success flag is turned into the returned Boolean by isTrue.
     */
    override suspend fun deleteMessage(messageId: Int): Result<CustomError, Boolean> {
        return RemoteErrorManagement.safeCall(
            apiCall = { chatService.deleteMessage(messageId, ChatService.BodyDeleteMessage(messageId)) },
            mapper = { item -> item.success.isTrue() })
    }


    /**
     * Adds a favorite by message id wrapped in Uuid, and reads the success flag with isTrueString
     * rather than isTrue.
     */
    override suspend fun markMessageAsFavorite(messageId: String): Result<CustomError, Boolean> {
        return RemoteErrorManagement.safeCall(
            apiCall = { chatService.addFavorite(ChatService.Uuid(messageId)) },
            mapper = { it.success.isTrueString() }
        )
    }

    /**
     * Wraps all the message fields in one BodySendMessageDTO and maps the server's reply to a
     * MessageSentResultBO.
     */
    override suspend fun sendMessage(
        channelId: String,
        bodyMessage: String,
        userId: String,
        userNickname: String,
        patientId: String,
        readerId: String,
        channel: String,
        receivedOn: String,
        messageId: String,
        typeOfMessage: String,
        replyMessageId: String?,
        exerciseId: Int?,
        podcastId: Int?,
        pillId: Int?,
        locale: String?
    ): Result<CustomError, MessageSentResultBO> {

        // The arguments are positional, so their order must match the BodySendMessageDTO
        // constructor; userId is given twice, and channelId is given again after the fixed
        // "ConversationChannel" string.
        return RemoteErrorManagement.safeCall(
            apiCall = {
                chatService.sendMessage(
                    BodySendMessageDTO(
                        channelId,
                        bodyMessage,
                        userId,
                        userNickname,
                        patientId,
                        readerId,
                        channel,
                        receivedOn,
                        userId,
                        messageId,
                        typeOfMessage,
                        "ConversationChannel",
                        channelId,
                        replyMessageId,
                        exerciseId,
                        podcastId,
                        pillId,
                        locale
                    )
                )
            },
            mapper = { result ->
                result.toModel()
            })
    }


    /**
     * Like deleteMessage, the id goes both in the call and in the body, here together with the new
     * text.
     */
    override suspend fun updateMessage(
        messageId: Int, body: String
    ): Result<CustomError, Boolean> {
        return RemoteErrorManagement.safeCall(
            apiCall = { chatService.updateMessage(messageId, ChatService.BodyUpdateMessage(messageId, body)) },
            mapper = { it.success.isTrue() })
    }


    /**
     * Mirrors markMessageAsFavorite, using removeFavorite with the same Uuid wrapper and
     * isTrueString check.
     */
    override suspend fun deleteMessageFromFavorite(messageId: String): Result<CustomError, Boolean> {
        return RemoteErrorManagement.safeCall(
            apiCall = { chatService.removeFavorite(ChatService.Uuid(messageId)) },
            mapper = { it.success.isTrueString() }
        )
    }
}
