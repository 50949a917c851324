/*
 * Implements ChatDataSource by delegating every call, with the same name and arguments, to a
 * ConversationApi instance that the repository builds for itself. The repository keeps no other
 * state, so results, errors and nullability all come from that remote implementation.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.ChatRemoteDataSourceImpl
import service.ConversationApi

class ChatRepository : ChatDataSource {
    /**
     * Created once per repository at construction and not injected. Because the class is final and
     * the property is a val, it cannot be swapped from outside.
     */
    val remoteDataSource: ConversationApi = ChatRemoteDataSourceImpl()

    override suspend fun getConversation(conversationId: String, unit: Int) =
        remoteDataSource.getConversation(conversationId, unit)

    /**
     * A null conversationId is passed on unchecked.
     */
    override suspend fun getFavoriteMessages(conversationId: String?, dateISO: String) =
        remoteDataSource.getFavoriteMessages(conversationId, dateISO)

    override suspend fun searchMessages(conversationId: String, dateISO: String) =
        remoteDataSource.searchMessages(conversationId, dateISO)

    /**
     * Limit and page go through as given; no zero or negative check happens here.
     */
    override suspend fun loadMessagesToSelected(conversationId: String, limit: Int, page: Int) =
        remoteDataSource.loadMessagesToSelected(conversationId, limit, page)

    override suspend fun downloadFile(fileUrl: String) =
        remoteDataSource.downloadFile(fileUrl)

    override suspend fun deleteMessage(messageId: Int) =
        remoteDataSource.deleteMessage(messageId)

    override suspend fun markMessageAsFavorite(messageId: String) =
        remoteDataSource.markMessageAsFavorite(messageId)

    /**
     * All fifteen arguments are forwarded positionally. Reordering either parameter list without
     * the other could still compile, since ten are Strings, yet would send values into the wrong
     * fields.
     */
    override suspend fun sendMessage(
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
    ) = remoteDataSource.sendMessage(
        conversationId, content, subjectType, sourceType, receiverType, sourceId, receiverId,
        remoteId, resendUnix, memberType, resendForId, resendForUnix, lastMessageId, referenceId, slotId
    )

    override suspend fun updateMessage(messageId: Int, message: String) =
        remoteDataSource.updateMessage(messageId, message)

    override suspend fun sendFile(id: String, message: String) =
        remoteDataSource.sendFile(id, message)

    override suspend fun deleteMessageFromFavorite(conversationId: String) =
        remoteDataSource.deleteMessageFromFavorite(conversationId)
}
