/*
 * Invokable wrapper that sends one chat message by handing all fifteen arguments to
 * ChatRepository.sendMessage. The last five may be null and are forwarded unchanged. Each instance
 * builds its own repository.
 */
package chat

import app.remote.ChatDataSource
import app.remote.ChatRepository

class ChatRepositoryHolderF() {
    internal val repository:ChatDataSource=ChatRepository()

    // Used as chat.SendMessageUseCase
    suspend operator fun invoke(
        conversationId: String, body: String, senderId: String, senderName: String, patientId: String,
        readerId: String, channel: String, receivedOn: String, uuid: String, layout: String,
        replyMessageId: String?, exerciseId: Int?, podcastId: Int?, pillId: Int?, locale: String?
    ) = repository.sendMessage(
        conversationId, body, senderId, senderName, patientId, readerId, channel, receivedOn, uuid, layout,
        replyMessageId, exerciseId, podcastId, pillId, locale
    )
}
