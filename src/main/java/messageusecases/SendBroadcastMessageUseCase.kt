package messageusecases

import app.remote.BroadcastDataSource
import app.remote.BroadcastRepository
import com.dallario.ifeeltherapist.domain.CustomError
import result.Result

/**
 * Sends one message to the chosen patients (ids), or to a whole group ("active", "inactive" or
 * "all") when no ids are given.
 */
class SendBroadcastMessageUseCase {
    val repository: BroadcastDataSource = BroadcastRepository()

    suspend operator fun invoke(ids: IntArray?, body: String?, patients: String?): Result<CustomError, Boolean> =
        repository.submitSchedule(ids, body, patients)
}
