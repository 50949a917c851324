/*
 * Downloads a chat file by handing its URL straight to a ChatRepository built per instance. It
 * returns that call's Result of CustomError or DownloadedFileBO unchanged.
 */
package chat

import app.remote.ChatDataSource
import app.remote.ChatRepository
import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.file.DownloadedFileBO

class ChatFileDownloader() {
    internal val repository: ChatDataSource = ChatRepository()

    suspend fun downloadFile(fileUrl: String): Result<CustomError, DownloadedFileBO> {
        return repository.downloadFile(fileUrl)
    }
}
