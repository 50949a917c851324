package usecase

import app.remote.ContentSharingRepository

class PodcastUseCase {
    val repository = ContentSharingRepository()
}
