/*
 * Declares one suspending schedule submission whose three arguments may all be null.
 */
package app.remote

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError

interface BroadcastDataSource {
    suspend fun submitSchedule(
        scheduleIds: IntArray?,
        duration: String?,
        optedInText: String?
    ): Result<CustomError, Boolean>
}
