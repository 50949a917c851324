/*
 * Retrofit suspend endpoints for a therapist's chats: paged conversation loading, keyword search,
 * favourites, file download, sending text or file messages, and deleting or editing a message,
 * plus the small request and response bodies they use. Each call returns a raw Response, so
 * callers check the HTTP status and the possibly null body themselves.
 */
package com.dallario.ifeeltherapist.logic.chat

import androidx.annotation.Keep
import com.dallario.ifeeltherapist.data.remote.model.chat.ConversationDTO
import com.dallario.ifeeltherapist.data.remote.model.chat.MessageResultDTO
import com.dallario.ifeeltherapist.data.remote.model.chat.body.BodySendMessageDTO
import com.dallario.ifeeltherapist.data.remote.model.file.ResultSendFileDTO
import com.dallario.ifeeltherapist.data.remote.model.message.response.MessageDTO
import com.dallario.ifeeltherapist.data.remote.model.success.SuccessResult
import com.dallario.ifeeltherapist.data.remote.model.success.SuccessResultDTO
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ChatService {

    @GET("/api/v2/conversations/{id}")
    suspend fun getConversation(
        @Path("id") id: String?,
        @Query("page") page: Int,
    ): Response<ConversationDTO>

    /**
     * Unlike getConversation, the page number here is sent as a String.
     */
    @GET("/api/v2/favorites")
    suspend fun getFavorites(
        @Query("id") id: String?,
        @Query("page") page: String,
    ): Response<MessageListDTO>

    /**
     * The keyword travels in a query parameter named "string".
     */
    @GET("/api/v3/therapists/conversations/{id}/search_messages")
    suspend fun searchMessages(
        @Path("id") id: String,
        @Query("string") keyword: String
    ): Response<MessageListDTO>

    /**
     * Returns messages together with an optional page number, so callers can tell which page holds
     * the given message id.
     */
    @GET("/api/v3/therapists/conversations/{id}/load_messages_to_original")
    suspend fun loadMessagesToOriginal(
        @Path("id") id: String,
        @Query("page") page: Int,
        @Query("message_id") messageId: Int,
    ): Response<MessageListPagedDTO>

    @GET
    suspend fun downloadFile(
        @Url url: String
    ): Response<ResponseBody>

    @POST("/api/v2/favorites")
    suspend fun addFavorite(
        @Body uuid: Uuid
    ): Response<SuccessResult>

    @HTTP(method = "DELETE", path = "/api/v2/favorites", hasBody = true)
    suspend fun removeFavorite(
        @Body uuid: Uuid
    ): Response<SuccessResult>

    /**
     * The conversation id goes as its own RequestBody part; the file part carries its own part
     * name and filename.
     */
    @Multipart
    @POST("/api/v2/message")
    suspend fun sendFileMessage(
        @Part("id") conversationId: RequestBody,
        @Part file: MultipartBody.Part
    ): Response<ResultSendFileDTO>

    @POST("/api/v2/message")
    suspend fun sendMessage(
        @Body bodySendMessage: BodySendMessageDTO,
    ): Response<MessageResultDTO>

    /**
     * The message id is sent twice, in the path and in the body.
     */
    @HTTP(method = "DELETE", path = "/api/v3/therapists/messages/{id}", hasBody = true)
    suspend fun deleteMessage(
        @Path("id") messageId: Int,
        @Body message: BodyDeleteMessage
    ): Response<SuccessResultDTO>

    @PATCH(value = "/api/v3/therapists/messages/{id}")
    suspend fun updateMessage(
        @Path("id") messageId: Int,
        @Body message: BodyUpdateMessage
    ): Response<SuccessResultDTO>

    /**
     * Wraps the id so the request body is an object with a single uuid field.
     */
    @Keep
    data class Uuid(
        val uuid: String
    )

    @Keep
    data class BodyDeleteMessage(
        val message_id: Int
    )

    @Keep
    data class BodyUpdateMessage(
        val message_id: Int,
        val body: String,
    )

    /**
     * page defaults to null when the response leaves it out.
     */
    @Keep
    data class MessageListPagedDTO(
        val messages: List<MessageDTO>?,
        val page: Int? = null
    )

    @Keep
    data class MessageListDTO(
        val messages: List<MessageDTO>?,
    )
}
