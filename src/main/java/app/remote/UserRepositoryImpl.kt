package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.UserRemoteDataSourceImpl
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.UserBO
import service.UserApi
import result.Result

class UserRepositoryImpl: UserRepository {

    /**
     * Created once per instance; every user call shares this UserRemoteDataSourceImpl.
     */
    val userRemoteDataSource: UserApi = UserRemoteDataSourceImpl()

    override suspend fun isLoggedIn(): Result<CustomError, Boolean> {
        return userRemoteDataSource.fetchCurrentUser()
    }

    override suspend fun isUsernameAvailable(username: String): Result<CustomError, Boolean> {
        return userRemoteDataSource.logout(username)
    }

    override suspend fun getUser(username: String): Result<CustomError, UserBO> {
        return userRemoteDataSource.fetchUser(username)
    }

    override suspend fun isEmailRegistered(email: String): Result<CustomError, Boolean> {
        return userRemoteDataSource.checkUser(email)
    }

    override suspend fun changePassword(username: String, password: String, token: String): Result<CustomError, Unit> {
        // The token goes to updateUser together with username and password; nothing here checks or
        // stores it.
        return userRemoteDataSource.updateUser(username, password, token)
    }

    override suspend fun registerUser(username:String, firstName: String?,lastName: String?,email:String?,
        address: String?, city: String?, state: String?, zip: String?, country: String?, id: String?,
        dateOfBirth: String?, gender: String?, phone: String?): Result<CustomError, UserBO> {

        // Thirteen positional arguments; keep this order identical to UserApi.registerUser, since
        // a swapped pair of nullable Strings still compiles.
        return userRemoteDataSource.registerUser(username, firstName, lastName, email, address, city, state, zip, country, id, dateOfBirth, gender, phone)
    }
}
