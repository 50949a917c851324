package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.domain.videocall.GetZoomSignatureBO
import com.dallario.ifeeltherapist.domain.videocall.RequestVideoCallResultBO
import com.dallario.ifeeltherapist.domain.videocall.VideoCallResultBO

interface VideoCallApi {
    suspend fun requestVideoCall(token: String, patientId: Int): Result<CustomError,RequestVideoCallResultBO>
    suspend fun fetchZoomSignature(): Result<CustomError,GetZoomSignatureBO>
    suspend fun fetchVideoCallResult(token: String, username: String?, signature: String, id: Int, password: String): Result<CustomError,VideoCallResultBO>
    /**
     * callId is a nullable Long. uniqueId is a String, while patientId is an Int.
     */
    suspend fun endVideoCall(callId: Long?, token: String, timezone: String, patientId: Int, uniqueId: String): Result<CustomError,Boolean>
    /**
     * appointmentId is a String here but an Int in checkVideoCall.
     */
    suspend fun joinVideoCall(token: String, timezone: String, appointmentId: String, enabled: Boolean): Result<CustomError,VideoCallResultBO>
    suspend fun fetchVideocall(appointmentId: String): Result<CustomError,VideocallBO>
    /**
     * Same types as joinVideoCall, but enabled and appointmentId come in the opposite order. Use
     * named arguments.
     */
    suspend fun startVideoCall(token: String, timezone: String, enabled: Boolean, appointmentId: String): Result<CustomError,VideoCallResultBO>
    suspend fun setVideoCallStatus(token: String, enabled: Boolean): Result<CustomError,Boolean>
    suspend fun checkVideoCall(appointmentId: Int): Result<CustomError,Boolean>
}
