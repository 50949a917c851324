/*
 * Implements login by passing username and password to loginUser on a TokenApi created with the
 * instance, and returns its Result unchanged.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.UserLoginRemoteDataSourceImpl
import com.dallario.ifeeltherapist.domain.CustomError
import service.TokenApi
import result.Result

class UserLoginRepositoryImpl(): UserLoginRepository {

    val userLoginRemoteDataSource: TokenApi = UserLoginRemoteDataSourceImpl()

    override suspend fun login(username: String, password: String): Result<CustomError, String> {
        return userLoginRemoteDataSource.loginUser(username, password)
    }


}
