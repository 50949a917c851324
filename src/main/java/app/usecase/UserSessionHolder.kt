/*
 * Wraps one UserRepositoryImpl made with the holder; repository simply returns it.
 */
package app.usecase

import app.remote.UserRepository
import app.remote.UserRepositoryImpl

class UserSessionHolder {

    val userRepository: UserRepository = UserRepositoryImpl()
    val repository: UserRepository get() = userRepository
}
