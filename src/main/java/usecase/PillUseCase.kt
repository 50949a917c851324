package usecase

import app.remote.ContentSharingRepository

class PillUseCase {
    val repository = ContentSharingRepository()
}
