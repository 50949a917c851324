/*
 * Fulfils CalendarDataSource by passing each call straight to a VideoEventApi instance created
 * when the repository is constructed. It adds no caching, validation or mapping. Some calls change
 * name on the way: loadVideoEvent calls getVideoEvents, getSlotInfo calls verifySlot, and
 * getPatients calls getVideoEventPatients. Return types are inferred from the remote calls and
 * must match the interface for this class to compile.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.CalendarRemoteDataSourceImpl
import service.VideoEventApi

class CalendarRepository : CalendarDataSource {
    val remoteDataSource: VideoEventApi = CalendarRemoteDataSourceImpl()

    override suspend fun loadVideoEvent(startTime: String?, endTime: String?) =
        remoteDataSource.getVideoEvents(startTime, endTime)

    override suspend fun getSlotInfo(patientId: Int?, startTime: String, endTime: String) =
        remoteDataSource.verifySlot(patientId, startTime, endTime)

    override suspend fun getPatients() =
        remoteDataSource.getVideoEventPatients()

    /**
     * Nullable startTime and patientId are forwarded as they are, with no defaulting or checks
     * here.
     */
    override suspend fun updateVideoEvent(
        idStart: Int,
        idEnd: Int,
        startTime: String?,
        patientId: Int?,
        typeOfEvent: Int
    ) = remoteDataSource.updateVideoEvent(idStart, idEnd, startTime, patientId, typeOfEvent)

    override suspend fun createVideoEvent(
        startTime: String,
        endTime: String,
        patientId: Int?,
        typeOfEvent: Int
    ) = remoteDataSource.createVideoEvent(startTime, endTime, patientId, typeOfEvent)

    override suspend fun deleteVideoEvent(
        idStart: Int,
        idEnd: Int,
        startTime: String,
        timeEnd: String
    ) = remoteDataSource.deleteVideoEvent(idStart, idEnd, startTime, timeEnd)
}
