/*
 * Pairs a byte stream with a size held as a Long, so both travel together.
 */
package com.dallario.ifeeltherapist.domain.file

import java.io.InputStream

data class DownloadedFileBO(
    val fileSize: Long,
    val byteStream: InputStream
)
