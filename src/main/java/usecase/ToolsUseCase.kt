package usecase

import app.remote.ContentSharingRepository

class ToolsUseCase {
    val repository = ContentSharingRepository()
}
