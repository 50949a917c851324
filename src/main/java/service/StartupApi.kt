package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.StartupResultBO

interface StartupApi {
    suspend fun fetchStartup(): Result<CustomError,StartupResultBO>
    /**
     * Success carries Unit, so callers learn only whether the call failed.
     */
    suspend fun acknowledgeStartup(token: String): Result<CustomError,Unit>
}
