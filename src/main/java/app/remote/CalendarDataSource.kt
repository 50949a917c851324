/*
 * Declares the suspending calendar operations: loading video events for a time range, checking a
 * slot, listing patients, and creating, updating or deleting video events. Every call returns a
 * Result typed with CustomError and its payload, so callers must handle both outcomes.
 */
package app.remote

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoEventResultBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.slot.VerifySlotResultBO

interface CalendarDataSource {
    /**
     * Both time bounds are nullable here, unlike getSlotInfo and createVideoEvent, which require
     * start and end strings.
     */
    suspend fun loadVideoEvent(
        startTime: String?,
        endTime: String?
    ): Result<CustomError, VideoEventResultBO>

    /**
     * patientId may be null: a blocked slot has no patient.
     */
    suspend fun getSlotInfo(
        patientId: Int?,
        startTime: String,
        endTime: String
    ): Result<CustomError, VerifySlotResultBO>

    suspend fun getPatients(): Result<CustomError, List<PatientBO>>

    /**
     * startTime and patientId may be null; typeOfEvent must always be given.
     */
    suspend fun updateVideoEvent(
        idStart: Int,
        idEnd: Int,
        startTime: String?,
        patientId: Int?,
        typeOfEvent: Int
    ): Result<CustomError, Boolean>

    /**
     * Creation takes plain start and end strings, while update and delete identify an event by an
     * idStart and idEnd pair.
     */
    suspend fun createVideoEvent(
        startTime: String,
        endTime: String,
        patientId: Int?,
        typeOfEvent: Int
    ): Result<CustomError, Boolean>

    /**
     * Deletion needs the id pair together with both the start and the end time strings.
     */
    suspend fun deleteVideoEvent(
        idStart: Int,
        idEnd: Int,
        startTime: String,
        timeEnd: String
    ): Result<CustomError, Boolean>
}
