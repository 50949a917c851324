/*
 * Declares suspending account operations: logout, unlocks, reading the current user, password loss
 * and recovery, and profile updates. getMyUser and updateUser may yield a null UserBO, and the
 * other calls return a Boolean or Unit.
 */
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
    suspend fun recoverPassword(authorization: String, timezone: String, locale: String): Result<CustomError,Unit>
    /**
     * Besides authorization, all twelve profile fields are nullable Strings. Pass them by name,
     * because a swap between identical types would still compile.
     */
    suspend fun updateUser(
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
    ): Result<CustomError,UserBO?>
}
