package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.UserBO
import result.Result

interface UserRepository {

    suspend fun logout(): Result<CustomError, Boolean>

    suspend fun unlock(username: String) : Result<CustomError, Boolean>

    suspend fun getUser(username: String): Result<CustomError, UserBO?>

    suspend fun lostPassword(email: String) : Result<CustomError, Boolean>

    suspend fun recoverPassword(username: String, password: String, token: String): Result<CustomError, Unit>

    /**
     * The first value is the user id (userId in UserRemoteDataSourceImpl.updateUser) and is
     * required; the other twelve are nullable Strings passed on by position, under other names in
     * UserRepositoryImpl and UserApi, so swapping two still compiles and silently mixes values.
     */
    suspend fun registerUser(email: String, password: String?, displayName: String?, firstName: String?, lastName: String?, birthDate: String?, country: String?, city: String?, address: String?,
                             postalCode: String?, phone: String?, gender: String?, language: String?): Result<CustomError, UserBO?>

}
