/*
 * Satisfies BroadcastDataSource by passing submitSchedule's arguments unchanged to a ScheduleApi
 * instance. Each repository constructs that instance for itself and adds no checks.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.BroadcastRemoteDataSourceImpl
import service.ScheduleApi

class BroadcastRepository : BroadcastDataSource {
    val remoteDataSource: ScheduleApi = BroadcastRemoteDataSourceImpl()

    override suspend fun submitSchedule(
        scheduleIds: IntArray?,
        duration: String?,
        optedInText: String?
    ) = remoteDataSource.submitSchedule(scheduleIds, duration, optedInText)
}
