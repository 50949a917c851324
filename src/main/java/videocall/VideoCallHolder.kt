package videocall

import app.remote.VideoCallRepository
import app.remote.VideoCallRepositoryImpl

/**
 * The video call use cases: each caller reaches the video call operations through repository.
 */
class VideoCallHolder {
    val repository: VideoCallRepository = VideoCallRepositoryImpl()
}
