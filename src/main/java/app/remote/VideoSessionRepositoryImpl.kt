/*
 * Implements VideoSessionRepository by forwarding each of its six methods to the same-named method
 * on a VideoSessionApi created with the instance, and returns that Result unchanged. Arguments
 * keep their declared order, so the parameter lists here and in the data source must stay aligned.
 */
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
     * Built eagerly per repository instance and shared by all six methods.
     */
    val videoSessionRemoteDataSource: VideoSessionApi = VideoSessionRemoteDataSourceImpl()
    override suspend fun getVideoSession(sessionId: String): Result<CustomError, VideoSessionBO> {

        return videoSessionRemoteDataSource.getVideoSession(sessionId)
    }

    override suspend fun getActiveVideoSessions(): Result<CustomError, VideoSessionsResultBO> {

        return videoSessionRemoteDataSource.getActiveVideoSessions()
    }

    override suspend fun getInactiveVideoSessions(startDate: String): Result<CustomError, VideoSessionsResultBO> {

        // startDate is the only value sent to getInactiveVideoSessions; no patient id is
        // passed.
        return videoSessionRemoteDataSource.getInactiveVideoSessions(startDate)
    }

    override suspend fun getVideoSessionPatients(): Result<CustomError, List<PatientBO>> {

        return videoSessionRemoteDataSource.getVideoSessionPatients()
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

        // Seven positional arguments include three Ints and three Strings, so swapping ptNumber,
        // duration or planType, or startDate and startTime, still compiles.
        return videoSessionRemoteDataSource.createVideoSession(status, ptNumber, sessionId, startDate, startTime, duration, planType)
    }

    override suspend fun updateVideoSession(
        sessionId: String,
        status: Boolean,
        ptNumber: Int,
        startDate: String,
        duration: Int
    ): Result<CustomError, Boolean> {

        // Unlike createVideoSession, sessionId comes first here, and there is no startTime or
        // planType.
        return videoSessionRemoteDataSource.updateVideoSession(sessionId, status, ptNumber, startDate, duration)
    }

}
