/*
 * Creates one UserLoginRepositoryImpl per holder and exposes it under two names.
 */
package app.usecase

import app.remote.UserLoginRepository
import app.remote.UserLoginRepositoryImpl

class UserLoginHolder {

    val userLoginRepository: UserLoginRepository = UserLoginRepositoryImpl()
    val repository: UserLoginRepository get() = userLoginRepository
}
