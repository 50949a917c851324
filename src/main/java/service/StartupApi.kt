/*
 * Declares a startup call returning a StartupResultBO and a call sending a Firebase token that
 * returns Unit.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.StartupResultBO

interface StartupApi {
    suspend fun startup(): Result<CustomError,StartupResultBO>
    suspend fun sendFirebaseToken(token: String): Result<CustomError,Unit>
}
