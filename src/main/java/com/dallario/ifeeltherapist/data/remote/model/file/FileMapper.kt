/*
 * Maps file-related network responses into domain objects and replaces absent strings with empty
 * ones, so callers get no nulls.
 */
package com.dallario.ifeeltherapist.data.remote.model.file

import com.dallario.ifeeltherapist.domain.file.DownloadedFileBO
import com.dallario.ifeeltherapist.domain.file.SendFileResultBO
import okhttp3.ResponseBody

/**
 * The body's stream is passed on unread, and contentLength() gives -1 when the length is unknown.
 */
fun ResponseBody.toDownloadedFileBO(): DownloadedFileBO =
    DownloadedFileBO(fileSize = contentLength(), byteStream = byteStream())

fun ResultSendFileDTO.toModel() =
    SendFileResultBO(audio = audio.orEmpty(), uuid = uuid.orEmpty(),
                     video = video.orEmpty(), file = file.orEmpty(),
                     info = info.orEmpty())
