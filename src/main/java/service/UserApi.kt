package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.UserBO

interface UserApi {
    /**
     * Returns only a Boolean. Use fetchUser to get the UserBO.
     */
    suspend fun fetchCurrentUser():Result<CustomError,Boolean>
    suspend fun logout(authorization: String): Result<CustomError,Boolean>
    suspend fun fetchUser(token: String): Result<CustomError,UserBO>
    suspend fun checkUser(appointmentId: String): Result<CustomError,Boolean>
    suspend fun updateUser(authorization: String, timezone: String, locale: String): Result<CustomError,Unit>
    /**
     * Only authorization is required and every other field may be null. Several adjacent Strings
     * make named arguments advisable.
     */
    suspend fun registerUser(
        authorization: String,
        gender: String?,
        identityDocument: String?,
        bio: String?,
        t: String?,
        nationality: String?,
        cell: String?,
        countryCode: String?,
        youTube: String?,
        birthCity: String?,
        email: String?,
        instagram: String?,
        phone: String?
    ): Result<CustomError,UserBO>
}
