package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.UserBO
import result.Result

interface UserRepository {

    suspend fun logout(): Result<CustomError, Boolean>

    suspend fun unlock(username: String) : Result<CustomError, Boolean>

    suspend fun getUser(username: String): Result<CustomError, UserBO?>

    suspend fun lostPassword(email: String) : Result<CustomError, Boolean>

    suspend fun recoverPassword(token: String, password: String, passwordConfirmation: String): Result<CustomError, Unit>

    /**
     * The user id is required; the other twelve are nullable Strings passed on by position under
     * the same names to UserApi.updateUser, so swapping two still compiles and silently mixes
     * values.
     */
    suspend fun registerUser(userId: String, email: String?, password: String?, currentPassword: String?, passwordConfirmation: String?, nickname: String?, phone: String?, locale: String?, onesignal: String?,
                             ratingDate: String?, renewalDate: String?, matchMessageEn: String?, matchMessageEs: String?): Result<CustomError, UserBO?>

}
