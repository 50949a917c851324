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

    override suspend fun logout(): Result<CustomError, Boolean> {
        return userRemoteDataSource.logoutUser()
    }

    override suspend fun unlock(username: String): Result<CustomError, Boolean> {
        return userRemoteDataSource.unlocks(username)
    }

    override suspend fun getUser(username: String): Result<CustomError, UserBO?> {
        return userRemoteDataSource.getMyUser(username)
    }

    override suspend fun lostPassword(email: String): Result<CustomError, Boolean> {
        return userRemoteDataSource.lostPassword(email)
    }

    override suspend fun recoverPassword(username: String, password: String, token: String): Result<CustomError, Unit> {
        // The token goes to recoverPassword together with username and password; nothing here checks or
        // stores it.
        return userRemoteDataSource.recoverPassword(username, password, token)
    }

    override suspend fun registerUser(username:String, firstName: String?,lastName: String?,email:String?,
        address: String?, city: String?, state: String?, zip: String?, country: String?, id: String?,
        dateOfBirth: String?, gender: String?, phone: String?): Result<CustomError, UserBO?> {

        // Thirteen positional arguments; keep this order identical to UserApi.updateUser, since
        // a swapped pair of nullable Strings still compiles.
        return userRemoteDataSource.updateUser(username, firstName, lastName, email, address, city, state, zip, country, id, dateOfBirth, gender, phone)
    }
}
