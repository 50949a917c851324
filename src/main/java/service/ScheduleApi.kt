/*
 * Submits a schedule as a nullable IntArray of slots with nullable start and end date strings,
 * returning a Boolean result.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError

interface ScheduleApi {
    suspend fun submitSchedule(slots: IntArray?, startDate: String?, endDate: String?): Result<CustomError,Boolean>
}
