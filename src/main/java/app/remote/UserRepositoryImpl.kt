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

    override suspend fun recoverPassword(token: String, password: String, passwordConfirmation: String): Result<CustomError, Unit> {
        // The token goes to recoverPassword together with the password and its confirmation;
        // nothing here checks or stores it.
        return userRemoteDataSource.recoverPassword(token, password, passwordConfirmation)
    }

    override suspend fun registerUser(userId:String, email: String?,password: String?,currentPassword:String?,
        passwordConfirmation: String?, nickname: String?, phone: String?, locale: String?, onesignal: String?, ratingDate: String?,
        renewalDate: String?, matchMessageEn: String?, matchMessageEs: String?): Result<CustomError, UserBO?> {

        // Thirteen positional arguments; keep this order identical to UserApi.updateUser, since
        // a swapped pair of nullable Strings still compiles.
        return userRemoteDataSource.updateUser(userId, email, password, currentPassword, passwordConfirmation, nickname, phone, locale, onesignal, ratingDate, renewalDate, matchMessageEn, matchMessageEs)
    }
}
