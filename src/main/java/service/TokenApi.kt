/*
 * Logs in with an email and password, and on success yields a String.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError

interface TokenApi {
    suspend fun loginUser(email: String, password: String): Result<CustomError,String>
}
