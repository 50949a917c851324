/*
 * Invokable wrapper that fetches one page of a conversation by id through its own ChatRepository.
 */
package chat

import app.remote.ChatDataSource
import app.remote.ChatRepository

class ChatRepositoryHolderA() {
    internal val repository:ChatDataSource=ChatRepository()

    // Used as chat.GetConversationUseCase
    suspend operator fun invoke(conversationId: String, page: Int) = repository.getConversation(conversationId, page)
}
