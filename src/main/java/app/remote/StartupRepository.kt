/*
 * Declares two suspending calls: fetch the startup result, and send a universalLink string, both
 * returning a CustomError Result.
 */
package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.StartupResultBO
import result.Result

interface StartupRepository {

    suspend fun getStartup(): Result<CustomError,StartupResultBO>

    suspend fun sendFirebaseToken(universalLink: String): Result<CustomError, Unit>

}
