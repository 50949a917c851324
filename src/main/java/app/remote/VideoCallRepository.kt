/*
 * Declares suspending video call operations: requesting a call, fetching a signature, and
 * scheduling, starting, posting, finishing, reading and deleting calls. Id types are mixed:
 * patient and therapist ids are Strings, deleteVideoCall takes an Int, and
 * createScheduledVideoCall takes a nullable Long sessionId.
 */
package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.domain.videocall.GetZoomSignatureBO
import com.dallario.ifeeltherapist.domain.videocall.RequestVideoCallResultBO
import com.dallario.ifeeltherapist.domain.videocall.VideoCallResultBO
import result.Result

interface VideoCallRepository {

    suspend fun requestVideoCall(patientId: String, planType: Int): Result<CustomError, RequestVideoCallResultBO>

    suspend fun getZoomSignature(): Result<CustomError, GetZoomSignatureBO>

    suspend fun updateScheduledVideoCall(therapistId: String, patientId: String?, date: String, planType: Int, pendingId: String): Result<CustomError, VideoCallResultBO>

    suspend fun createScheduledVideoCall(sessionId: Long?, session: String, patientId: String, sessionDuration: Int, startDate: String): Result<CustomError, Boolean>

    suspend fun startScheduledVideoCall(therapistId: String, startDate: String, patientId: String, active: Boolean): Result<CustomError, VideoCallResultBO>

    suspend fun getVideoCall(id: String): Result<CustomError, VideocallBO>

    /**
     * postVideo carries both date and startDate as Strings, so callers must keep them apart
     * because the compiler cannot.
     */
    suspend fun postVideo(patientId: String, date: String, active: Boolean, startDate : String) : Result<CustomError, VideoCallResultBO>

    suspend fun finishVideo(currentOrStart: String, status : Boolean): Result<CustomError, Boolean>

    suspend fun deleteVideoCall(id: Int): Result<CustomError, Boolean>

}
