/*
 * Invokable wrapper that removes the message with the given uuid from favorites through its own
 * ChatRepository.
 */
package chat

import app.remote.ChatDataSource
import app.remote.ChatRepository

class ChatRepositoryHolderD() {
    internal val repository:ChatDataSource=ChatRepository()

    // Used as chat.DeleteMessageFromFavoriteUseCase
    suspend operator fun invoke(uuid: String) = repository.deleteMessageFromFavorite(uuid)
}
