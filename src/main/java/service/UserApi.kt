package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.UserBO

interface UserApi {
    /**
     * Returns only a Boolean. Use getMyUser to get the UserBO.
     */
    suspend fun logoutUser():Result<CustomError,Boolean>
    suspend fun unlocks(authorization: String): Result<CustomError,Boolean>
    suspend fun getMyUser(token: String): Result<CustomError,UserBO?>
    suspend fun lostPassword(appointmentId: String): Result<CustomError,Boolean>
    suspend fun recoverPassword(token: String, password: String, passwordConfirmation: String): Result<CustomError,Unit>
    /**
     * Only userId is required and every other field may be null. Several adjacent Strings
     * make named arguments advisable.
     */
    suspend fun updateUser(
        userId: String,
        email: String?,
        password: String?,
        currentPassword: String?,
        passwordConfirmation: String?,
        nickname: String?,
        phone: String?,
        locale: String?,
        onesignal: String?,
        ratingDate: String?,
        renewalDate: String?,
        matchMessageEn: String?,
        matchMessageEs: String?
    ): Result<CustomError,UserBO?>
}
