/*
 * Invokable wrapper that sends the file at filePath into the given conversation through its own
 * ChatRepository.
 */
package chat

import app.remote.ChatDataSource
import app.remote.ChatRepository

class ChatRepositoryHolderE() {
    internal val repository:ChatDataSource=ChatRepository()

    // Used as chat.SendFileUseCase
    suspend operator fun invoke(conversationId: String, filePath: String) = repository.sendFile(conversationId, filePath)
}
