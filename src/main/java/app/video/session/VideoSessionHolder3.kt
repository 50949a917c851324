/*
 * Holds a separate VideoSessionRepositoryImpl, created along with each instance of this class.
 */
package app.video.session

import app.remote.VideoSessionRepository
import app.remote.VideoSessionRepositoryImpl

class VideoSessionHolder3 {
    val repository: VideoSessionRepository = VideoSessionRepositoryImpl()
}
