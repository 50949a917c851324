/*
 * Invokable wrapper that replaces the body of the message with the given numeric id through its
 * own ChatRepository.
 */
package chat

import app.remote.ChatDataSource
import app.remote.ChatRepository

class ChatRepositoryHolderG() {
    internal val repository:ChatDataSource=ChatRepository()

    // Used as chat.UpdateMessageUseCase
    suspend operator fun invoke(messageId: Int, body: String) = repository.updateMessage(messageId, body)
}
