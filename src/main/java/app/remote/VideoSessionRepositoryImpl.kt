package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.VideoSessionRemoteDataSourceImpl
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoSessionBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.videosession.VideoSessionsResultBO
import service.VideoSessionApi
import result.Result

class VideoSessionRepositoryImpl : VideoSessionRepository {

    /**
     * Each instance owns a separate VideoSessionRemoteDataSourceImpl built at construction.
     */
    val videoSessionRemoteDataSource: VideoSessionApi = VideoSessionRemoteDataSourceImpl()
    override suspend fun getVideoSession(sessionId: String): Result<CustomError, VideoSessionBO> {

        return videoSessionRemoteDataSource.fetchVideoSession(sessionId)
    }

    override suspend fun getVideoSessions(): Result<CustomError, VideoSessionsResultBO> {

        return videoSessionRemoteDataSource.fetchVideoSessions()
    }

    override suspend fun getVideoSessionsForPatient(startDate: String): Result<CustomError, VideoSessionsResultBO> {

        // startDate is the only value sent to fetchVideoSessionsByPatient; no patient id is
        // passed.
        return videoSessionRemoteDataSource.fetchVideoSessionsByPatient(startDate)
    }

    override suspend fun getVideoSessionPatients(): Result<CustomError, List<PatientBO>> {

        return videoSessionRemoteDataSource.fetchVideoSessionPatients()
    }

    override suspend fun createVideoSession(
        status: Boolean,
        ptNumber: Int,
        sessionId: String,
        startDate: String,
        startTime: String,
        duration: Int,
        planType: Int
    ): Result<CustomError, Boolean> {

        // Three of the seven arguments are Int (ptNumber, duration, planType), so swapping them
        // compiles; keep the order in step with VideoSessionApi.
        return videoSessionRemoteDataSource.createVideoSession(status, ptNumber, sessionId, startDate, startTime, duration, planType)
    }

    override suspend fun updateVideoSession(
        sessionId: String,
        status: Boolean,
        ptNumber: Int,
        startDate: String,
        duration: Int
    ): Result<CustomError, Boolean> {

        // Forwards the same fields as create minus startTime and planType, with sessionId moved
        // first.
        return videoSessionRemoteDataSource.updateVideoSession(sessionId, status, ptNumber, startDate, duration)
    }

}
