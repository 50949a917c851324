package usecase

import app.remote.ContentSharingRepository

class ExerciseUseCase {
    val repository = ContentSharingRepository()
}
