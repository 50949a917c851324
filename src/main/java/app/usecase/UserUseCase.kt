/*
 * Fetches a user by patient id through its own UserRepositoryImpl, passing the repository's Result
 * back unchanged.
 */
package app.usecase

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.UserBO

import app.remote.UserRepository
import app.remote.UserRepositoryImpl

import result.Result

class UserUseCase {

    val userRepository: UserRepository = UserRepositoryImpl()
    val repository: UserRepository get() = userRepository

    suspend fun getUser(patientId: String): Result<CustomError, UserBO?> =
        userRepository.getUser(patientId)

    /**
     * Lets callers write useCase(patientId) instead of calling getUser.
     */
    suspend operator fun invoke(patientId: String) = getUser(patientId)
}
