/*
 * Forwards video event loading to its own CalendarRepository, typed as CalendarDataSource, so
 * callers receive the repository's Result unchanged.
 */
package app.calendar

import result.Result
import app.remote.CalendarDataSource
import app.remote.CalendarRepository
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoEventResultBO

class VideoEventHolder {
    val repository: CalendarDataSource = CalendarRepository()


    /**
     * Either ID may be null and is passed through as given.
     */
    suspend fun loadVideoEvent(appointmentID: String?, videoID: String?): Result<CustomError, VideoEventResultBO> = repository.loadVideoEvent(appointmentID, videoID)
}
