/*
 * Invokable wrapper that marks the message with the given uuid as favorite through its own
 * ChatRepository.
 */
package chat

import app.remote.ChatDataSource
import app.remote.ChatRepository

class ChatRepositoryHolderB() {
    internal val repository:ChatDataSource=ChatRepository()

    // Used as chat.MarkMessageAsFavoriteUseCase
    suspend operator fun invoke(uuid: String) = repository.markMessageAsFavorite(uuid)
}
