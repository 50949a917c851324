package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.CalendarRemoteDataSourceImpl
import service.VideoEventApi

class CalendarRepository : CalendarDataSource {
    /**
     * Each repository builds its own CalendarRemoteDataSourceImpl; nothing is shared between
     * instances.
     */
    val remoteDataSource: VideoEventApi = CalendarRemoteDataSourceImpl()

    /**
     * Each override only delegates; its return type is inferred from VideoEventApi and must match
     * the interface.
     */
    override suspend fun fetchVideoEvent(dateRange: String?, patientId: String?) =
        remoteDataSource.fetchVideoEvent(dateRange, patientId)

    override suspend fun verifySlot(patientId: Int?, startAt: String, endAt: String) =
        remoteDataSource.verifySlot(patientId, startAt, endAt)

    override suspend fun fetchPatients() =
        remoteDataSource.fetchPatients()

    override suspend fun updateSlot(
        patientId: Int,
        slotId: Int,
        startAt: String?,
        useLater: Int?,
        replaceSlot: Int
    ) = remoteDataSource.updateSlot(patientId, slotId, startAt, useLater, replaceSlot)

    override suspend fun updateAppointment(
        startAt: String,
        endAt: String,
        refundTeletherapy: Int?,
        replaceSlot: Int
    ) = remoteDataSource.updateAppointment(startAt, endAt, refundTeletherapy, replaceSlot)

    override suspend fun cancelAppointment(
        patientId: Int,
        slotId: Int,
        startAt: String,
        endAt: String
    ) = remoteDataSource.cancelAppointment(patientId, slotId, startAt, endAt)
}
