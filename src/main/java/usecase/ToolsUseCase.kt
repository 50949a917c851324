package usecase

import app.remote.ContentSharingRepository

/** The content-sharing use cases; each caller reaches the repository. */
class ToolsUseCase {
    val repository = ContentSharingRepository()
}
