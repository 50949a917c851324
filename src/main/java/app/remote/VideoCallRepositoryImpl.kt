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
     * Each instance builds its own VideoRemoteDataSourceImpl at construction.
     */
    val videoRemoteDataSource: VideoCallApi = VideoRemoteDataSourceImpl()
    override suspend fun requestVideoCall(
        patientId: String,
        planType: Int
    ): Result<CustomError, RequestVideoCallResultBO> {

        return videoRemoteDataSource.requestVideoCall(patientId, planType)
    }

    override suspend fun getZoomSignature(): Result<CustomError, GetZoomSignatureBO> {

        return videoRemoteDataSource.fetchZoomSignature()
    }

    override suspend fun startVideoCall(
        therapistId: String,
        patientId: String?,
        date: String,
        planType: Int,
        pendingId: String
    ): Result<CustomError, VideoCallResultBO> {

        // All five arguments go to fetchVideoCallResult in declared order; a null patientId is
        // forwarded without a check.
        return videoRemoteDataSource.fetchVideoCallResult(therapistId, patientId, date, planType, pendingId)
    }

    override suspend fun endVideoCall(
        sessionId: Long?,
        session: String,
        patientId: String,
        sessionDuration: Int,
        startDate: String
    ): Result<CustomError, Boolean> {

        // A null sessionId reaches endVideoCall unchanged; this layer never substitutes a default.
        return videoRemoteDataSource.endVideoCall(sessionId, session, patientId, sessionDuration, startDate)
    }

    override suspend fun joinVideoCall(
        therapistId: String,
        startDate: String,
        patientId: String,
        active: Boolean
    ): Result<CustomError, VideoCallResultBO> {

        // Order is therapistId, startDate, patientId, active, while updateVideoCall uses
        // patientId, date, active, startDate; the String slots share a type, so mixing them up
        // compiles.
        return videoRemoteDataSource.joinVideoCall(therapistId, startDate, patientId, active)
    }

    override suspend fun getVideoCall(id: String): Result<CustomError, VideocallBO> {

        return videoRemoteDataSource.fetchVideocall(id)
    }

    override suspend fun updateVideoCall(
        patientId: String,
        date: String,
        active: Boolean,
        startDate: String
    ): Result<CustomError, VideoCallResultBO> {

        return videoRemoteDataSource.startVideoCall(patientId, date, active, startDate)
    }

    override suspend fun setVideoCallStatus(
        currentOrStart: String,
        status: Boolean
    ): Result<CustomError, Boolean> {

        // currentOrStart is passed as given; this layer does not limit which strings are accepted.
        return  videoRemoteDataSource.setVideoCallStatus(currentOrStart, status)
    }

    override suspend fun isVideoCallActive(id: Int): Result<CustomError, Boolean> {
        return videoRemoteDataSource.checkVideoCall(id)
    }

}
