/*
 * Declares suspending conversation operations. They load a conversation, favorite, searched and
 * paged messages, download and send files, and send, update, delete and favorite messages. Every
 * call returns a Result typed on CustomError and a payload, and deletes and favorite changes yield
 * a Boolean.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.MessageBO
import com.dallario.ifeeltherapist.domain.MessagesPagedBO
import com.dallario.ifeeltherapist.domain.conversation.ConversationBO
import com.dallario.ifeeltherapist.domain.conversation.MessageSentResultBO
import com.dallario.ifeeltherapist.domain.file.DownloadedFileBO
import com.dallario.ifeeltherapist.domain.file.SendFileResultBO

interface ConversationApi {
    suspend fun getConversation(token: String, patientId: Int): Result<CustomError,ConversationBO>

    /**
     * Only getFavoriteMessages accepts a null token. The other conversation calls require one.
     */
    suspend fun getFavoriteMessages(token: String?, timezone: String): Result<CustomError,List<MessageBO>>

    suspend fun searchMessages(token: String, timezone: String): Result<CustomError,List<MessageBO>>

    /**
     * Pages by page number and limit, returning a MessagesPagedBO rather than a plain list.
     */
    suspend fun loadMessagesToSelected(token: String, page: Int, limit: Int): Result<CustomError,MessagesPagedBO>

    /**
     * Takes only a url, with no token or message id.
     */
    suspend fun downloadFile(url: String): Result<CustomError,DownloadedFileBO>

    suspend fun deleteMessage(messageId: Int): Result<CustomError,Boolean>

    /**
     * Takes the message id as a String, while deleteMessage and updateMessage take it as an Int.
     */
    suspend fun markMessageAsFavorite(messageId: String): Result<CustomError,Boolean>

    /**
     * Takes fifteen parameters. senderType, status, factorId, priority and explanationUser are
     * nullable and the other ten are required Strings, so pass them by name to avoid swapping
     * same-typed values.
     */
    suspend fun sendMessage(message: String, senderId: String, conversationId: String, user: String, locale: String, content: String, token: String, recipient: String, recipientType: String, sender: String, senderType: String?, status: Int?, factorId: Int?, priority: Int?, explanationUser: String?): Result<CustomError,MessageSentResultBO>

    suspend fun updateMessage(messageId: Int, body: String): Result<CustomError,Boolean>

    suspend fun sendFile(body: String, token: String): Result<CustomError,SendFileResultBO>

    /**
     * Identifies the favorite by a String tag, not by an Int message id.
     */
    suspend fun deleteMessageFromFavorite(tag: String): Result<CustomError,Boolean>
}
