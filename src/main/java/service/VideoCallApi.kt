/*
 * Declares suspending video-call operations: requesting a call for a patient, getting a Zoom
 * signature, and creating, updating, starting, posting, finishing, reading and deleting scheduled
 * calls. Start, post and update return a VideoCallResultBO, and create, finish and delete return a
 * Boolean.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.domain.videocall.GetZoomSignatureBO
import com.dallario.ifeeltherapist.domain.videocall.RequestVideoCallResultBO
import com.dallario.ifeeltherapist.domain.videocall.VideoCallResultBO

interface VideoCallApi {
    suspend fun requestVideoCall(token: String, patientId: Int): Result<CustomError,RequestVideoCallResultBO>
    suspend fun getZoomSignature(): Result<CustomError,GetZoomSignatureBO>
    /**
     * username may be null, but signature and password are required Strings, and id is an Int.
     */
    suspend fun updateScheduledVideoCall(token: String, username: String?, signature: String, id: Int, password: String): Result<CustomError,VideoCallResultBO>
    /**
     * callId is a nullable Long, patientId an Int and uniqueId a String, so these ids have three
     * different types.
     */
    suspend fun createScheduledVideoCall(callId: Long?, token: String, timezone: String, patientId: Int, uniqueId: String): Result<CustomError,Boolean>
    /**
     * appointmentId is a String here but an Int in deleteVideoCall.
     */
    suspend fun startScheduledVideoCall(token: String, timezone: String, appointmentId: String, enabled: Boolean): Result<CustomError,VideoCallResultBO>
    suspend fun getVideoCall(appointmentId: String): Result<CustomError,VideocallBO>
    /**
     * Same types as startScheduledVideoCall, but enabled and appointmentId come in the opposite order. Use
     * named arguments.
     */
    suspend fun postVideo(token: String, timezone: String, enabled: Boolean, appointmentId: String): Result<CustomError,VideoCallResultBO>
    /**
     * Takes no appointment id, only the token and the enabled flag.
     */
    suspend fun finishVideo(token: String, enabled: Boolean): Result<CustomError,Boolean>
    suspend fun deleteVideoCall(appointmentId: Int): Result<CustomError,Boolean>
}
