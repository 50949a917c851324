package app.usecase

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.UserBO

import app.remote.UserRepository
import app.remote.UserRepositoryImpl

import result.Result

class UserRegistrationUseCase {

    val userRepository: UserRepository = UserRepositoryImpl()

    /**
     * Only the first value (the user id) is required; every other field may be null and is
     * passed on exactly as given.
     */
    suspend fun register (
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
        matchMessageEs: String?,
    ) : Result<CustomError, UserBO?> {
        return userRepository.registerUser(
            userId = userId,
            email = email,
            password = password,
            currentPassword = currentPassword,
            passwordConfirmation = passwordConfirmation,
            nickname = nickname,
            phone = phone,
            locale = locale,
            onesignal = onesignal,
            ratingDate = ratingDate,
            renewalDate = renewalDate,
            matchMessageEn = matchMessageEn,
            matchMessageEs = matchMessageEs
        )
    }

}
