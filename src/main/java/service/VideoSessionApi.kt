/*
 * Declares suspending video-session operations: reading one session, listing active and inactive
 * sessions, listing session patients, and creating or updating a session. Create and update return
 * a Boolean result, and the lists come as VideoSessionsResultBO or PatientBO lists.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoSessionBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.videosession.VideoSessionsResultBO

interface VideoSessionApi {
    /**
     * Only this call and getInactiveVideoSessions take a timezone, given as a String.
     */
    suspend fun getVideoSession(timezone: String): Result<CustomError,VideoSessionBO>
    suspend fun getActiveVideoSessions(): Result<CustomError,VideoSessionsResultBO>
    suspend fun getInactiveVideoSessions(timezone: String): Result<CustomError,VideoSessionsResultBO>
    suspend fun getVideoSessionPatients(): Result<CustomError,List<PatientBO>>
    /**
     * appointmentId, patientId and duration are all Ints, and timezone, note and sign are all
     * Strings. Pass these seven positional parameters by name to avoid silent swaps.
     */
    suspend fun createVideoSession(startTimeMillis: Boolean, appointmentId: Int, timezone: String, note: String, sign: String, patientId: Int, duration: Int): Result<CustomError,Boolean>
    /**
     * Identifies the session by an Int slotId, with startAt as a String and durationInMinutes as
     * an Int count of minutes.
     */
    suspend fun updateVideoSession(timezone: String, enabled: Boolean, slotId: Int, startAt: String, durationInMinutes: Int): Result<CustomError,Boolean>
}
