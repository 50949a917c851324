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
        email: String,
        password: String?,
        displayName: String?,
        firstName: String?,
        lastName: String?,
        birthDate: String?,
        country: String?,
        city: String?,
        address: String?,
        postalCode: String?,
        phone: String?,
        gender: String?,
        language: String?,
    ) : Result<CustomError, UserBO?> {
        // Named here, but UserRepositoryImpl and UserApi.updateUser take these by position under
        // other names, so registerUser, UserRepositoryImpl and UserApi must keep the same order.
        return userRepository.registerUser(
            email = email,
            password = password,
            displayName = displayName,
            firstName = firstName,
            lastName = lastName,
            birthDate = birthDate,
            country = country,
            city = city,
            address = address,
            postalCode = postalCode,
            phone = phone,
            gender = gender,
            language = language
        )
    }

}
