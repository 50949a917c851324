/*
 * Implements StartupRepository by forwarding both calls to a StartupApi built with the instance
 * and returning its Result unchanged.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.OtherRemoteDataSourceImpl
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.StartupResultBO
import service.StartupApi
import result.Result

class StartupRepositoryImpl: StartupRepository {

    val startupRemoteDataSource: StartupApi = OtherRemoteDataSourceImpl()

    override suspend fun getStartup(): Result<CustomError, StartupResultBO> {
        // getStartup maps to the data source method startup; only the name differs.
        return startupRemoteDataSource.startup()

    }

    override suspend fun sendFirebaseToken(universalLink: String): Result<CustomError, Unit> {
        return startupRemoteDataSource.sendFirebaseToken(universalLink)
    }
}
