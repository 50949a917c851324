/*
 * Declares the suspending chat operations. They cover fetching a conversation, favourite and
 * searched messages, and paged history, downloading and sending files, and sending, editing,
 * deleting and favouriting messages. Each returns a Result typed with CustomError and its payload.
 */
package app.remote

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.MessageBO
import com.dallario.ifeeltherapist.domain.MessagesPagedBO
import com.dallario.ifeeltherapist.domain.conversation.ConversationBO
import com.dallario.ifeeltherapist.domain.conversation.MessageSentResultBO
import com.dallario.ifeeltherapist.domain.file.DownloadedFileBO
import com.dallario.ifeeltherapist.domain.file.SendFileResultBO

interface ChatDataSource {
    /**
     * The unit argument is passed through as an Int without any range rule declared here.
     */
    suspend fun getConversation(
        conversationId: String,
        unit: Int
    ): Result<CustomError, ConversationBO>

    /**
     * conversationId is nullable here, unlike in searchMessages and loadMessagesToSelected.
     */
    suspend fun getFavoriteMessages(
        conversationId: String?,
        dateISO: String
    ): Result<CustomError, List<MessageBO>>

    suspend fun searchMessages(
        conversationId: String,
        dateISO: String
    ): Result<CustomError, List<MessageBO>>

    /**
     * Takes a limit and a page number and returns a MessagesPagedBO rather than a plain list like
     * the search calls.
     */
    suspend fun loadMessagesToSelected(
        conversationId: String,
        limit: Int,
        page: Int
    ): Result<CustomError, MessagesPagedBO>

    suspend fun downloadFile(fileUrl: String): Result<CustomError, DownloadedFileBO>

    /**
     * Message ids are Int for delete and update, but String for markMessageAsFavorite.
     */
    suspend fun deleteMessage(messageId: Int): Result<CustomError, Boolean>

    suspend fun markMessageAsFavorite(messageId: String): Result<CustomError, Boolean>

    /**
     * Ten required strings come first, followed by five nullable values. Implementations that
     * forward positionally depend on this exact order, because most neighbouring parameters share
     * the String type and a swap would still compile.
     */
    suspend fun sendMessage(
        conversationId: String,
        content: String,
        subjectType: String,
        sourceType: String,
        receiverType: String,
        sourceId: String,
        receiverId: String,
        remoteId: String,
        resendUnix: String,
        memberType: String,
        resendForId: String?,
        resendForUnix: Int?,
        lastMessageId: Int?,
        referenceId: Int?,
        slotId: String?

    ): Result<CustomError, MessageSentResultBO>

    suspend fun updateMessage(
        messageId: Int,
        message: String
    ): Result<CustomError, Boolean>

    /**
     * Takes a String id, unlike the Int ids used by deleteMessage and updateMessage.
     */
    suspend fun sendFile(
        id: String,
        message: String
    ): Result<CustomError, SendFileResultBO>

    /**
     * Identified by a conversationId, not by a message id as in markMessageAsFavorite.
     */
    suspend fun deleteMessageFromFavorite(
        conversationId: String
    ): Result<CustomError, Boolean>
}
