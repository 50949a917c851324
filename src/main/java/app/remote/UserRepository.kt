package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.UserBO
import result.Result

interface UserRepository {

    suspend fun isLoggedIn(): Result<CustomError, Boolean>

    suspend fun isUsernameAvailable(username: String) : Result<CustomError, Boolean>

    suspend fun getUser(username: String): Result<CustomError, UserBO>

    suspend fun isEmailRegistered(email: String) : Result<CustomError, Boolean>

    suspend fun changePassword(username: String, password: String, token: String): Result<CustomError, Unit>

    /**
     * Only username is required; the other twelve fields are nullable Strings, so swapping two
     * parameters still compiles and silently mixes values.
     */
    suspend fun registerUser(username:String, firstName: String?,lastName: String?,email:String?,  address: String?, city: String?, state: String?, zip: String?, country: String?, id: String?,
                             dateOfBirth: String?, gender: String?, phone: String?): Result<CustomError, UserBO>

}
