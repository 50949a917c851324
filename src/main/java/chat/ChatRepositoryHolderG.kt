package chat

import app.remote.ChatDataSource
import app.remote.ChatRepository

/**
 * Each holder instance builds its own ChatRepository; no instance is shared.
 */
class ChatRepositoryHolderG() {
    internal val repository:ChatDataSource=ChatRepository()
}
