/*
 * Invokable wrapper that deletes the message with the given numeric id through its own
 * ChatRepository.
 */
package chat

import app.remote.ChatDataSource
import app.remote.ChatRepository

class ChatRepositoryHolderH() {
    internal val repository:ChatDataSource=ChatRepository()

    // Used as chat.DeleteMessageUseCase
    suspend operator fun invoke(messageId: Int) = repository.deleteMessage(messageId)
}
