/*
 * Declares suspending video session operations: reading one session by id, listing active
 * sessions, listing inactive sessions from a start date, listing patients, and creating or
 * updating a session, the last two reporting a Boolean.
 */
package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoSessionBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.videosession.VideoSessionsResultBO
import result.Result

interface VideoSessionRepository {

    suspend fun getVideoSession(sessionId: String): Result<CustomError, VideoSessionBO>

    suspend fun getActiveVideoSessions(): Result<CustomError, VideoSessionsResultBO>

    suspend fun getInactiveVideoSessions(startDate: String): Result<CustomError, VideoSessionsResultBO>

    suspend fun getVideoSessionPatients(): Result<CustomError, List<PatientBO>>


    /**
     * The three Int parameters, ptNumber, duration and planType, are told apart only by position.
     */
    suspend fun createVideoSession(status: Boolean, ptNumber: Int, sessionId: String, startDate: String, startTime: String, duration: Int, planType: Int): Result<CustomError, Boolean>

    suspend fun updateVideoSession(sessionId: String, status: Boolean, ptNumber: Int, startDate: String, duration: Int): Result<CustomError, Boolean>

}
