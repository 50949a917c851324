/*
 * Implements VideoCallRepository by forwarding each of its nine methods to the same-named method
 * on a VideoCallApi built with the instance. Arguments go in the declared order, and the resulting
 * Result comes back unchanged. No date formatting, id conversion or null handling happens here, so
 * a caller's values reach the data source exactly as passed.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.VideoRemoteDataSourceImpl
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.domain.videocall.GetZoomSignatureBO
import com.dallario.ifeeltherapist.domain.videocall.RequestVideoCallResultBO
import com.dallario.ifeeltherapist.domain.videocall.VideoCallResultBO
import service.VideoCallApi
import result.Result

class VideoCallRepositoryImpl: VideoCallRepository {
    /**
     * Shared by all nine methods and created eagerly, so constructing the repository also
     * constructs a VideoRemoteDataSourceImpl.
     */
    val videoRemoteDataSource: VideoCallApi = VideoRemoteDataSourceImpl()
    override suspend fun requestVideoCall(
        patientId: String,
        planType: Int
    ): Result<CustomError, RequestVideoCallResultBO> {

        // planType is an Int here, whereas PatientRepository passes plan types as nullable
        // Strings.
        return videoRemoteDataSource.requestVideoCall(patientId, planType)
    }

    override suspend fun getZoomSignature(): Result<CustomError, GetZoomSignatureBO> {

        return videoRemoteDataSource.getZoomSignature()
    }

    override suspend fun updateScheduledVideoCall(
        therapistId: String,
        patientId: String?,
        date: String,
        planType: Int,
        pendingId: String
    ): Result<CustomError, VideoCallResultBO> {

        // All five arguments go to updateScheduledVideoCall in declared order; a null patientId is
        // forwarded without a check.
        return videoRemoteDataSource.updateScheduledVideoCall(therapistId, patientId, date, planType, pendingId)
    }

    override suspend fun createScheduledVideoCall(
        sessionId: Long?,
        session: String,
        patientId: String,
        sessionDuration: Int,
        startDate: String
    ): Result<CustomError, Boolean> {

        // A null sessionId reaches createScheduledVideoCall unchanged; this layer never substitutes a default.
        return videoRemoteDataSource.createScheduledVideoCall(sessionId, session, patientId, sessionDuration, startDate)
    }

    override suspend fun startScheduledVideoCall(
        therapistId: String,
        startDate: String,
        patientId: String,
        active: Boolean
    ): Result<CustomError, VideoCallResultBO> {

        // Order is therapistId, startDate, patientId, active, while postVideo uses
        // patientId, date, active, startDate; the String slots share a type, so mixing them up
        // compiles.
        return videoRemoteDataSource.startScheduledVideoCall(therapistId, startDate, patientId, active)
    }

    override suspend fun getVideoCall(id: String): Result<CustomError, VideocallBO> {

        return videoRemoteDataSource.getVideoCall(id)
    }

    override suspend fun postVideo(
        patientId: String,
        date: String,
        active: Boolean,
        startDate: String
    ): Result<CustomError, VideoCallResultBO> {

        return videoRemoteDataSource.postVideo(patientId, date, active, startDate)
    }

    override suspend fun finishVideo(
        currentOrStart: String,
        status: Boolean
    ): Result<CustomError, Boolean> {

        // Both values go straight through; what currentOrStart means is left to finishVideo in the
        // data source.
        return  videoRemoteDataSource.finishVideo(currentOrStart, status)
    }

    override suspend fun deleteVideoCall(id: Int): Result<CustomError, Boolean> {
        // deleteVideoCall takes an Int id whereas getVideoCall takes a String, so an id taken from
        // one needs conversion before it can be used with the other.
        return videoRemoteDataSource.deleteVideoCall(id)
    }

}
