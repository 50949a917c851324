/*
 * Declares a suspending login returning a String or a CustomError.
 */
package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import result.Result

interface UserLoginRepository {

    suspend fun login(username: String, password: String): Result<CustomError, String>

}
